/*
 * Offers ways to find friends (Facebook, Twitter, contacts and search by name) as a list, and
 * opens a user's screen for user rows. Tapping the Facebook or Twitter row first checks whether
 * the current user can post there. If not, it runs that service's authorization and only
 * afterwards opens FindFriendsActivity with the service's path. Twitter authorization returns
 * through onActivityResult; Facebook's token is sent to the server by
 * FacebookSetCredentialsInvitersTask, whose doActivityAction then opens the Facebook list. Other
 * rows go straight to FindFriendsActivity, except search by name, which opens the search UI.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.evnofen.R;
import com.evnofen.adapter.FriendsAndInvitersAdapter;
import com.evnofen.model.Inviter;
import com.evnofen.model.User;
import com.evnofen.util.Constants;
import com.evnofen.util.DialogUtil;

import java.util.ArrayList;

public class InvitersActivity extends EvnofenActionBarActivity<InvitersActivity>  {
    /**
     * Paths sent to FindFriendsActivity as "FIND_FRIENDS_URL"; they also identify which row was
     * tapped, because click handling compares the inviter's URL against them.
     */
    public static final String INVITERS_FACEBOOK = "/inviters/facebook.json";
    public static final String INVITERS_TWITTER = "/inviters/twitter.json";
    public static final String INVITERS_ADDRESSBOOK = "/inviters/addressbook.json";
    public static final String INVITERS_SEARCH = "/inviters/search.json";
    private FriendsAndInvitersAdapter adapter;
    private ArrayList<Inviter> inviters;

    private static final String LOG_TAG = "InvitersActivity";
    /**
     * Used as the request code when starting ThirdPartyAuthActivity and matched again in
     * onActivityResult.
     */
    public static final int RESULT_CODE_TWITTER_OAUTH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list);
        ListView listView = (ListView) findViewById(R.id.list_view);

        // Capacity 4 matches the four rows added below, which are passed to buildInvitersList in
        // this order.
        inviters = new ArrayList<Inviter>(4);
        inviters.add(new Inviter(getString(R.string.facebook), INVITERS_FACEBOOK, getResources().getDrawable(R.drawable.glyph_inviters_facebook)));
        inviters.add(new Inviter(getString(R.string.twitter), INVITERS_TWITTER, getResources().getDrawable(R.drawable.glyph_inviters_twitter)));
        inviters.add(new Inviter(getString(R.string.contacts), INVITERS_ADDRESSBOOK, getResources().getDrawable(R.drawable.glyph_inviters_contacts)));
        inviters.add(new Inviter(getString(R.string.find_by_name), INVITERS_SEARCH, getResources().getDrawable(R.drawable.glyph_inviters_name_search)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter can hold both Inviter rows and User rows; any other item is only
                // logged.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Inviter) {
                    Inviter inviter = (Inviter) parent.getItemAtPosition(position);
                    if (inviter.getUrl().equals(INVITERS_FACEBOOK) && !getApp().getCurrentUserProvider().canPostToFacebook()) {
                        performFacebookAuth();
                    } else if (inviter.getUrl().equals(INVITERS_TWITTER) && !getApp().getCurrentUserProvider().canPostToTwitter()) {
                        performTwitterAuth();
                    } else {
                        performInviterAction(inviter);
                    }
                } else if (item instanceof User){
                    Intent newIntent = new Intent(InvitersActivity.this,UserActivity.class);
                    newIntent.putExtra("USER" , (User)item);
                    startActivity(newIntent);
                } else {
                    Log.e(LOG_TAG, "Error unknown item type at position" + position);
                }
            }
        });

        // buildInvitersList combines the inviters with the "add friends" heading string into the
        // adapter's item list.
        adapter = new FriendsAndInvitersAdapter(this, FriendsAndInvitersAdapter.buildInvitersList(inviters, getString(R.string.add_friends)));
        listView.setAdapter(adapter);
    }

    private void performTwitterAuth() {
        Intent newIntent = new Intent(this, ThirdPartyAuthActivity.class);
        newIntent.putExtra("THIRD_PARTY_AUTH_TYPE", 1);
        // The result returns to onActivityResult under RESULT_CODE_TWITTER_OAUTH.
        startActivityForResult(newIntent, RESULT_CODE_TWITTER_OAUTH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful Twitter authorization continues to the Twitter friends list; every
        // other result is passed to the superclass.
        if (requestCode == RESULT_CODE_TWITTER_OAUTH && resultCode == Activity.RESULT_OK) {
            Intent newIntent = new Intent(InvitersActivity.this, FindFriendsActivity.class);
            newIntent.putExtra("FIND_FRIENDS_URL", INVITERS_TWITTER);
            startActivity(newIntent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void performInviterAction(Inviter inviter) {
        Intent newIntent = new Intent(InvitersActivity.this, FindFriendsActivity.class);
        // Search by name starts the activity's search instead of opening FindFriendsActivity.
        if  (inviter.getUrl().equals(INVITERS_SEARCH)) {
            onSearchRequested();
        } else {
            newIntent.putExtra("FIND_FRIENDS_URL", inviter.getUrl());
            startActivity(newIntent);
        }
    }

    private void performFacebookAuth() {
        // Requests FACEBOOK_APP_PERMISSIONS. On success the token is posted to the current user's
        // URL plus "/set_service_credentials"; both error callbacks show the same Facebook error
        // dialog, and cancelling leaves the screen unchanged.
        facebook.authorize(this, Constants.FACEBOOK_APP_PERMISSIONS,  new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                final String facebookToken = values.getString(Facebook.TOKEN);
                new FacebookSetCredentialsInvitersTask(InvitersActivity.this, getApp().getCurrentUserProvider().getUrl() + "/set_service_credentials", facebookToken).execute();
            }

            @Override
            public void onFacebookError(FacebookError e) {
                showDialog(DialogUtil.DIALOG_ERROR_FACEBOOK);
            }

            @Override
            public void onError(DialogError e) {
                showDialog(DialogUtil.DIALOG_ERROR_FACEBOOK);
            }

            @Override
            public void onCancel() {
                // Do nothing
            }
        });
    }

    /**
     * Nothing to reload, because the rows are built locally in onCreate.
     */
    @Override
    protected void refresh(boolean hardRefresh) {
      //no-op
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Special extended {@link FacebookSetCredentialsTask} class just for InvitersActivity
     */
    public static class FacebookSetCredentialsInvitersTask extends FacebookSetCredentialsTask<InvitersActivity> {
        public FacebookSetCredentialsInvitersTask(InvitersActivity activityHolder, String path, String facebookToken) {
            // Passes the token to FacebookSetCredentialsTask along with the path built in
            // performFacebookAuth.
            super(activityHolder, path, facebookToken);
        }

        @Override
        protected void doActivityAction() {
            //Takes users to FindFriendsActivity for Facebook once the credentials are set
            Intent newIntent = new Intent(activity.getActivity(), FindFriendsActivity.class);
            newIntent.putExtra("FIND_FRIENDS_URL", INVITERS_FACEBOOK);
            activity.getActivity().startActivity(newIntent);
        }
    }
}
