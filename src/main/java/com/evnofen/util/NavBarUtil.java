/*
 * Attaches click listeners to the four nav bar buttons of an EvnofenActivity and builds the stock
 * listeners a NavBarActivityActions implementation can return. bindNavBar asks the actions object
 * once for each listener and sets it on the view with the matching id. The friends and guide
 * listeners start their activity and then finish the current one, so the new screen replaces the
 * old one instead of stacking on it. The search listener hands off to the activity's search
 * request, and the passport listener opens the current user's page.
 */
package com.evnofen.util;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.evnofen.R;
import com.evnofen.activity.FriendsActivity;
import com.evnofen.activity.EvnofenActivity;
import com.evnofen.activity.GuideActivity;
import com.evnofen.activity.UserActivity;
import com.evnofen.provider.CurrentUserProvider;

/**
 * Utility functions for binding the nav bar to the different activities
 */
public class NavBarUtil {

    /**
     * Actions to call for the onClickListeners
     */
    public interface NavBarActivityActions {
        View.OnClickListener getGuideClickListener();

        View.OnClickListener getFriendsClickListener();

        View.OnClickListener getPassportClickListener();

        View.OnClickListener getSearchClickListener();
    }

    /**
     * Every id must exist in the activity's current content view, because findViewById returns
     * null for an absent view and the setOnClickListener call would then throw; call this after
     * the layout is set.
     */
    public static void bindNavBar(EvnofenActivity activity, NavBarActivityActions navBarActivityActions) {

        activity.findViewById(R.id.bl_button_header_button_guides).setOnClickListener(navBarActivityActions.getGuideClickListener());
        
        activity.findViewById(R.id.bl_button_header_button_activity).
                setOnClickListener(navBarActivityActions.getFriendsClickListener());

        activity.findViewById(R.id.button_action_search).setOnClickListener(navBarActivityActions.
                getSearchClickListener());

        activity.findViewById(R.id.button_action_passport).
                setOnClickListener(navBarActivityActions.getPassportClickListener());

        
    }

    public static View.OnClickListener showFriendStoryActivity(final EvnofenActivity activity) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                activity.startActivity(new Intent(activity,FriendsActivity.class));
                activity.finish();
            }
        };
    }

    public static View.OnClickListener showSearchActivity(final EvnofenActivity activity) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                activity.onSearchRequested();
            }
        };
    }

    public static View.OnClickListener showGuideStoryActivity(final EvnofenActivity activity) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                activity.startActivity(new Intent(activity,GuideActivity.class));
                activity.finish();
            }
        };
    }

    /**
     * The current user is passed to UserActivity as the "USER" extra. The provider is fetched
     * inside the try so the finally block calls unlock whenever it was obtained, including when
     * getCurrentUser is interrupted and UserActivity is never started.
     */
    public static View.OnClickListener showPassportClickListener(final EvnofenActivity activity) {
        return new View.OnClickListener() {
            public static final String LOG_TAG ="ShowPassportListener";

            public void onClick(final View view) {
                Intent userIntent = new Intent(activity,UserActivity.class);
                CurrentUserProvider currentUserProvider = null;
                try {
                    currentUserProvider = activity.getApp().getCurrentUserProvider();
                    userIntent.putExtra("USER",currentUserProvider.getCurrentUser());
                    activity.startActivity(userIntent);
                }catch (InterruptedException ex) {
                    Log.e(LOG_TAG,"InterruptedException while trying to add a comment",ex);
                } finally {
                    if (currentUserProvider !=null) {
                        currentUserProvider.unlock();
                    }
                    
                }
            }
        };
    }
}
