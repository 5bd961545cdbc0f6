/*
 * Shows the user's notification options as checkboxes, each inside a tappable row, and saves a
 * change as soon as either is tapped. Each option's state lives in one EvnofenSetting that both
 * listeners share. A tap flips the value and writes it to the in-memory Settings. It then marks
 * the option pending, which disables its row, and sends a PUT to the user's settings URL. When the
 * request finishes, UpdateNotificationSetting clears the pending flag and either keeps the new
 * value or flips it back.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Settings;
import com.evnofen.task.HttpTaskMinimal;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingsActivity extends EvnofenActivity<SettingsActivity>{

    private static final String LOG_TAG = "SettingsActivity";
    /*StoryOption Nearby FriendNearby*/
    private static final String M_F_NEARBY = "m_f_nearby";
    /*StoryOption AnywhereNearby FriendAnywhereNearby*/
    private static final String M_GOF_NEARBY = "m_gof_nearby";
    /*StoryOption TagMe*/
    private static final String M_F_TAG_ME = "m_f_tag_me";
    /*StoryOption StoryPhotos MyStoryPhotos*/
    private static final String M_MY_S_PHOTOS = "m_my_s_photos";
    /*StoryOption StoryComments MyStoryComments*/
    private static final String M_MY_S_COMMENTS = "m_my_s_comments";
    /*StoryOption StoryLikes MyStoryLikes*/
    private static final String M_MY_S_LIKES = "m_my_s_likes";
    /*Story FollowMe*/
    private static final String M_FOLLOW_ME = "m_follow_me";
    /*Story FriendsJoinedEvnofen*/
    private static final String M_SOCIAL_JOIN = "m_social_join";
    
    /**
     * Holds the state of one option. isSet is the value the checkbox should show, and isPending is
     * true from a tap until the server replies. The fields are package-private so that the click
     * handler and the request task can write them directly. Because the class is an inner,
     * non-static class, each instance also holds a reference to this activity.
     */
    public class EvnofenSetting {

        public EvnofenSetting(String type, boolean isSet) {
            this.isSet = isSet;
            this.type = type;            
        }
        boolean isSet;
        /**
         * Starts false, so every option is enabled when the screen first binds.
         */
        boolean isPending;
        private String type;
        
        public boolean isSet() {
            return isSet;
        }   

        public boolean isPending() {
            return isPending;
        }   

        public String getType(){
            return this.type;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);
        // bind looks views up with findViewById, so it must run after setContentView; earlier, the
        // lookups would find no views and return null.
        bind();
    }

    /**
     * Builds one EvnofenSetting per option from the stored user settings. Each one is shared by
     * the checkbox listener and the row listener, so tapping either toggles the same state.
     */
    private void bind(){
        // The stored flags are copied into EvnofenSetting objects once here. After that, the
        // objects are the working state, and updateUserSettingsInMemory writes changes back to
        // this Settings.
        Settings settings = getApp().getCurrentUserProvider().getSettings();

        EvnofenSetting notifyNearby = new EvnofenSetting(M_F_NEARBY, settings.isStoryNearby());
        EvnofenSetting notifyAnywhere = new EvnofenSetting(M_GOF_NEARBY, settings
                .isStoryGOFNearby());
        EvnofenSetting notifyTaggedInStory = new EvnofenSetting(M_F_TAG_ME, settings.isTagMe());
        EvnofenSetting storyNewPhotos = new EvnofenSetting(M_MY_S_PHOTOS, settings.isStoryPhotos());
        EvnofenSetting storyNewComments = new EvnofenSetting(M_MY_S_COMMENTS, settings
                .isStoryComments());
        EvnofenSetting storyLikes = new EvnofenSetting(M_MY_S_LIKES, settings.isStoryLikes());
        EvnofenSetting newFollower = new EvnofenSetting(M_FOLLOW_ME, settings.isFollowMe());
        EvnofenSetting socialFriendJoinedEvnofen = new EvnofenSetting(M_SOCIAL_JOIN, settings.isSocialJoin());

        CheckBox storyNearbyCheckBox = (CheckBox) findViewById(R.id.layout_settings_checkbox_proximity_nearby);
        // Each option gets two ClickListener instances, one on the checkbox and one on its row.
        // Both hold the same CheckBox and EvnofenSetting, and the row listener also passes the
        // checkbox rather than the row. A tap on either one therefore updates the checkbox and
        // sends one request.
        storyNearbyCheckBox.setOnClickListener(new ClickListener(storyNearbyCheckBox, this, notifyNearby));
        // apply the same functionality to the body
        RelativeLayout storyNearbyLayout = (RelativeLayout) findViewById(R.id.layout_settings_relative_layout_proximity_nearby);
        storyNearbyLayout.setOnClickListener(new ClickListener(storyNearbyCheckBox, this, notifyNearby));
        CheckBox storyAnywhereCheckBox = (CheckBox) findViewById(R.id.layout_settings_checkbox_proximity_anywhere);
        storyAnywhereCheckBox.setOnClickListener(new ClickListener(storyAnywhereCheckBox, this, notifyAnywhere));
        // apply the same functionality to the body
        RelativeLayout storyAnywhereLayout = (RelativeLayout) findViewById(R.id.layout_settings_relative_layout_proximity_anywhere);
        storyAnywhereLayout
                .setOnClickListener(new ClickListener(storyAnywhereCheckBox, this, notifyAnywhere));
        CheckBox storyTaggedInCheckBox = (CheckBox) findViewById(R.id.layout_settings_checkbox_someone_tagged_me);
        storyTaggedInCheckBox.setOnClickListener(new ClickListener(storyTaggedInCheckBox, this, notifyTaggedInStory));
        // apply the same functionality to the body
        RelativeLayout storyTaggedInLayout = (RelativeLayout) findViewById(R.id.layout_settings_relative_layout_someone_tagged_me);
        storyTaggedInLayout.setOnClickListener(new ClickListener(storyTaggedInCheckBox, this, notifyTaggedInStory));
        CheckBox storyNewPhotoCheckBox = (CheckBox) findViewById(R.id.layout_settings_checkbox_story_new_photos);
        storyNewPhotoCheckBox.setOnClickListener(new ClickListener(storyNewPhotoCheckBox, this, storyNewPhotos));
        // apply the same functionality to the body
        RelativeLayout storyNewPhotoLayout = (RelativeLayout) findViewById(R.id.layout_settings_relative_layout_story_new_photos);
        storyNewPhotoLayout.setOnClickListener(new ClickListener(storyNewPhotoCheckBox, this, storyNewPhotos));
        CheckBox storyNewCommentCheckBox = (CheckBox) findViewById(R.id.layout_settings_checkbox_story_new_comments);
        storyNewCommentCheckBox.setOnClickListener(new ClickListener(storyNewCommentCheckBox, this, storyNewComments));
        // apply the same functionality to the body
        RelativeLayout storyNewCommentsLayout = (RelativeLayout) findViewById(R.id.layout_settings_relative_layout_story_new_comments);
        storyNewCommentsLayout.setOnClickListener(new ClickListener(storyNewCommentCheckBox, this, storyNewComments));
        CheckBox storyNewLikesCheckBox = (CheckBox) findViewById(R.id.layout_settings_checkbox_story_likes);
        storyNewLikesCheckBox.setOnClickListener(new ClickListener(storyNewLikesCheckBox, this, storyLikes));
        // apply the same functionality to the body
        RelativeLayout storyNewLikesLayout = (RelativeLayout) findViewById(R.id.layout_settings_relative_layout_story_likes);
        storyNewLikesLayout.setOnClickListener(new ClickListener(storyNewLikesCheckBox, this, storyLikes));
        CheckBox newFollowerCheckBox = (CheckBox) findViewById(R.id.layout_settings_checkbox_new_follower);
        newFollowerCheckBox.setOnClickListener(new ClickListener(newFollowerCheckBox, this, newFollower));
        // apply the same functionality to the body
        RelativeLayout newFollowerLayout = (RelativeLayout) findViewById(R.id.layout_settings_relative_layout_new_follower);
        newFollowerLayout.setOnClickListener(new ClickListener(newFollowerCheckBox, this, newFollower));
        CheckBox socialFriendJoinedEvnofenCheckBox =(CheckBox) findViewById(R.id.layout_settings_checkbox_social_join);
        socialFriendJoinedEvnofenCheckBox.setOnClickListener(new ClickListener(socialFriendJoinedEvnofenCheckBox, this, socialFriendJoinedEvnofen));
        // apply the same functionality to the body
        RelativeLayout socialFriendJoinedEvnofenLayout = (RelativeLayout) findViewById(R.id.layout_settings_relative_layout_social_join);
        socialFriendJoinedEvnofenLayout.setOnClickListener(new ClickListener(socialFriendJoinedEvnofenCheckBox, this, socialFriendJoinedEvnofen));
        
        // This runs after all listeners are attached and sets each checkbox from its stored value.
        // Since nothing is pending yet, every checkbox and row ends up enabled.
        updateCheckBox(storyNearbyCheckBox, notifyNearby);
        updateCheckBox(storyAnywhereCheckBox, notifyAnywhere);
        updateCheckBox(storyTaggedInCheckBox, notifyTaggedInStory);
        updateCheckBox(storyNewPhotoCheckBox, storyNewPhotos);
        updateCheckBox(storyNewCommentCheckBox, storyNewComments);
        updateCheckBox(storyNewLikesCheckBox, storyLikes);
        updateCheckBox(newFollowerCheckBox, newFollower);
        updateCheckBox(socialFriendJoinedEvnofenCheckBox, socialFriendJoinedEvnofen);
        // These two rows carry no setting; each one only opens a web page.
        bindWeblink(findViewById(R.id.layout_settings_relative_layout_about), "http://social.example");
        bindWeblink(findViewById(R.id.layout_settings_relative_layout_privacy), "http://social.example/privacy");
        
        
    }

    /**
     * Opens the given address in a browser when the view is clicked.
     * 
     * @param url
     */
    private void bindWeblink(View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_VIEW with an http Uri hands the address to whatever app can show it. If
                // no app can, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Toggles the setting locally, marks it pending and sends the new value to the server.
     */
    public void changeCheckBoxStateOnClick(
            final EvnofenApp app,
            final CheckBox checkBox,
            final EvnofenSetting evnofenSetting) {

        // The array has one element, so each request carries only the option that was tapped. For
        // example, if "tag me" is set, the pair becomes ("m_f_tag_me", "0") and isSet becomes
        // false.
        BasicNameValuePair[] pairs = new BasicNameValuePair[1];
        // Both branches flip isSet, send the new value as "1" or "0", and set isPending. Together
        // the two conditions cover every case, so pairs[0] is always filled before the request is
        // built.
        if (evnofenSetting.isSet()) {
            pairs[0] = new BasicNameValuePair(evnofenSetting.getType(), "0");
            evnofenSetting.isSet = false;
            evnofenSetting.isPending = true;
        } else if (!evnofenSetting.isSet()) {
            pairs[0] = new BasicNameValuePair(evnofenSetting.getType(), "1");
            evnofenSetting.isSet = true;
            evnofenSetting.isPending = true;
        }

        // The change is shown and stored before the server answers. Because isPending is already
        // true, updateCheckBox disables the checkbox and row, so a second tap cannot start a
        // second request for this option while one is in flight.
        updateUserSettingsInMemory(evnofenSetting);
        updateCheckBox(checkBox, evnofenSetting);

        // execute starts the request and returns at once. The result comes back later through
        // handleSuccess or handleError on the task.
        new UpdateNotificationSetting(getApp(), this, pairs, checkBox,
                evnofenSetting).execute();
    }

    /**
     * Writes isSet into the Settings field that matches the option's key. A key that matches no
     * branch leaves Settings unchanged.
     */
    private void updateUserSettingsInMemory(final EvnofenSetting evnofenSetting) {
        Settings settings = getApp().getCurrentUserProvider().getSettings();
        if (evnofenSetting.type.equals(M_FOLLOW_ME)) {
            settings.setFollowMe(evnofenSetting.isSet());
        } else if (evnofenSetting.type.equals(M_F_NEARBY)) {
            settings.setStoryNearby(evnofenSetting.isSet());
        } else if (evnofenSetting.type.equals(M_GOF_NEARBY)) {
            settings.setStoryGOFNearby(evnofenSetting.isSet());
        } else if (evnofenSetting.type.equals(M_F_TAG_ME)) {
            settings.setTagMe(evnofenSetting.isSet());
        } else if (evnofenSetting.type.equals(M_MY_S_COMMENTS)) {
            settings.setStoryComments(evnofenSetting.isSet());
        } else if (evnofenSetting.type.equals(M_MY_S_LIKES)) {
            settings.setStoryLikes(evnofenSetting.isSet());
        } else if (evnofenSetting.type.equals(M_MY_S_PHOTOS)) {
            settings.setStoryPhotos(evnofenSetting.isSet());
        } else if (evnofenSetting.type.equals(M_SOCIAL_JOIN)) {
            settings.setSocialJoin(evnofenSetting.isSet());
        }
    }

    /**
     * Sets the checkbox from the model, not from the view. A CheckBox toggles its own checked
     * state before its click listener runs, so this call keeps the view matching isSet. The
     * checkbox and its row accept taps only while isPending is false.
     */
    public void updateCheckBox(CheckBox checkBox, EvnofenSetting evnofenSetting) {
        checkBox.setChecked(evnofenSetting.isSet());
        checkBox.setClickable(!evnofenSetting.isPending());
        ((RelativeLayout)checkBox.getParent()).setEnabled(!evnofenSetting.isPending());
        // Requests a redraw so the new checked and enabled state shows right away.
        checkBox.invalidate();
    }

    /**
     * A static nested class, so it reaches the activity only through the reference passed in. Each
     * listener forwards the tap with its own checkbox and setting.
     */
    private static class ClickListener implements View.OnClickListener {

        CheckBox checkBox;
        SettingsActivity activity;
        EvnofenSetting evnofenSetting;
        
        public ClickListener(CheckBox checkBox, SettingsActivity settingsActivity, EvnofenSetting evnofenSetting) {
            this.checkBox = checkBox;
            this.activity = settingsActivity;
            this.evnofenSetting = evnofenSetting;
        }

        public void onClick(View v) {
            activity.changeCheckBoxStateOnClick(activity.getApp(), checkBox, evnofenSetting);
        }
    }

    /**
     * A PUT to the current user's URL with "/settings" appended. It bypasses the cache and passes
     * optionMap to the superclass. It keeps the checkbox and setting so that the reply can update
     * the same option that was tapped.
     */
    private static class UpdateNotificationSetting extends HttpTaskMinimal<SettingsActivity> {
        private SettingsActivity activity;
        private CheckBox checkBox;
        private EvnofenSetting setting;
        
        /**
         * A single map shared by every request; the static block below fills it once, when the
         * class loads.
         */
        static HashMap optionMap = new HashMap();
        
        static{
            optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
        }
        public UpdateNotificationSetting(EvnofenApp app, SettingsActivity activity,
                NameValuePair[] pairs, CheckBox checkBox, EvnofenSetting evnofenSettings) {
            super(
                    app,
                    HttpMethodType.PUT, 
                    app.getCurrentUserProvider().getUrl() + "/settings",
                    pairs,
                    CacheStrategy.IGNORE_CACHE_STRATEGY,
                    optionMap
                    );
            this.activity = activity;
            this.checkBox = checkBox;
            this.setting = evnofenSettings;
        }

        @Override
        public SettingsActivity processJson(JSONObject json) {
            // The reply body is not read, so the task's result carries no payload.
            return null;
        }

        @Override
        public void handleSuccess(ApiResponse<SettingsActivity> result) {
            // The new value is already in memory and on screen, so success only clears the pending
            // flag, enables the option again, and asks the app to refresh the current user.
            if (activity != null) {
                setting.isPending = false;
                activity.updateCheckBox(checkBox, setting);
                getApp().refreshMe();
            }
        }

        @Override
        public void handleError(int code, JSONObject response) {
            // On failure, the tap is undone. For example, if the option was off, the tap set isSet
            // to true and sent "1"; here isSet goes back to false, Settings is written back, and
            // the checkbox shows unchecked and enabled again.
            super.handleError(code, response);
            if (activity != null) {
                setting.isPending = false;
                setting.isSet = !setting.isSet;
                activity.updateUserSettingsInMemory(setting);
                activity.updateCheckBox(checkBox, setting);
            }
        }
    }
}
