/*
 * Links a third-party account from a username and password. Only type 1 (Twitter) sets the texts
 * and wires the connect button; any other type leaves the button without a click listener. The
 * button stays disabled until both fields have text. Connecting runs TwitterAuthenticateTask,
 * which obtains an OAuth token and secret in the background. Its saveCredentials then sends them
 * with the email through TwitterSetCredentialsTask. On success, that task enables Twitter posting,
 * shows a toast, finishes with RESULT_OK and refreshes the current user.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.R;
import com.evnofen.model.ApiResponse;
import com.evnofen.task.SetCredentialsTask;
import com.evnofen.task.ThirdPartyAuthenticateTask;
import com.evnofen.util.TwitterAuthenticateUtil;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;

import oauth.signpost.OAuthConsumer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThirdPartyAuthActivity extends EvnofenVanillaActionBarActivity<ThirdPartyAuthActivity> {

    // ============================================================================
    // Open Event Methods
    // ============================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_third_party_auth);
        // A missing key reads as 0 and falls to the default branch.
        int thirdPartyType = getIntent().getExtras().getInt("THIRD_PARTY_AUTH_TYPE");
        switch (thirdPartyType) {
            // twitter
            case 1:
                configureForTwitter();
                break;
            default:
                break;
        }

        EditText passwordEditText = (EditText) findViewById(R.id.third_party_auth_edittext_password);
        passwordEditText.setTypeface(Typeface.DEFAULT);

        // One watcher serves both fields. The validate call below sets the initial button state,
        // because the watcher only fires on later edits.
        Validator validator = new Validator();
        ((EditText)findViewById(R.id.third_party_auth_edittext_username)).addTextChangedListener(validator);
        ((EditText)findViewById(R.id.third_party_auth_edittext_password)).addTextChangedListener(validator);
        validate();
    }

    // ============================================================================
    // Action Methods
    // ============================================================================

    private void configureForTwitter() {
        ViewUtils.setTextOrHide((TextView) findViewById(R.id.third_party_auth_textview_title), getString(R.string.connect_with_twitter));
        ViewUtils.setTextOrHide((TextView) findViewById(R.id.third_party_auth_textview_description), getString(R.string.third_party_twitter_description));
        ((EditText) findViewById(R.id.third_party_auth_edittext_username)).setHint(R.string.twitter_username_hint);
        ((EditText) findViewById(R.id.third_party_auth_edittext_password)).setHint(R.string.twitter_password_hint);
        findViewById(R.id.third_party_auth_connect_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed before sending, while validate checks the untrimmed
                // lengths.
                String email = ((EditText) findViewById(R.id.third_party_auth_edittext_username)).getText().toString().trim();
                String password = ((EditText) findViewById(R.id.third_party_auth_edittext_password)).getText().toString().trim();
                TwitterAuthenticateTask task = new TwitterAuthenticateTask(ThirdPartyAuthActivity.this, email, password);
                task.execute();
            }
        });
    }

    // ============================================================================
    // Helper Methods
    // ============================================================================

    private void validate() {
        EditText username = (EditText)findViewById(R.id.third_party_auth_edittext_username);
        EditText password = (EditText)findViewById(R.id.third_party_auth_edittext_password);
        if (username.getText().length() > 0 && password.getText().length() > 0) {
            findViewById(R.id.third_party_auth_connect_button).setEnabled(true);
        } else {
            findViewById(R.id.third_party_auth_connect_button).setEnabled(false);
        }
    }

    // ============================================================================
    // Inner Classes
    // ============================================================================

    private class Validator implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable editable) {}

    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the screen only
     * through the TaskAwareActivity handle.
     */
    private static class TwitterSetCredentialsTask extends SetCredentialsTask<ThirdPartyAuthActivity> {

        public TwitterSetCredentialsTask(TaskAwareActivity activity, String path, NameValuePair[] params) {
            super(activity, path, params);
        }

        @Override
        public void handleSuccess(ApiResponse result) {
            // The flags, toast and user refresh all go through the app, so they take effect even
            // when the activity has gone. Finishing with RESULT_OK happens only while it is still
            // attached.
            app.getCurrentUserProvider().setCanPostToTwitter(true);
            app.getPreferences().setPostToTwitter(true);
            android.widget.Toast.makeText(app, app.getString(R.string.authenticated_with_twitter), Toast.LENGTH_LONG).show();
            if (activity != null) {
                activity.getActivity().setResult(Activity.RESULT_OK);
                activity.getActivity().finish();
            }
            // Update me to reflect the change
            app.refreshMe();
        }

    }

    private static class TwitterAuthenticateTask extends ThirdPartyAuthenticateTask {

        private String email;
        private String password;
        /**
         * Set in doInBackground; saveCredentials reads its token and secret, so it depends on the
         * authentication having run first.
         */
        private OAuthConsumer consumer;

        public TwitterAuthenticateTask(TaskAwareActivity<ThirdPartyAuthActivity> activity, String email, String password) {
            super(activity);
            this.email = email;
            this.password = password;
        }

        @Override
        public void saveCredentials() {
            ArrayList<BasicNameValuePair> map = new ArrayList<>();
            map.add(new BasicNameValuePair("service", "twitter"));
            map.add(new BasicNameValuePair("token", consumer.getToken()));
            map.add(new BasicNameValuePair("secret", consumer.getTokenSecret()));
            map.add(new BasicNameValuePair("email", email));
            // Sent with the email too, to the current user's set_service_credentials URL; the
            // token stands in for the password, which stays on the device.
            TwitterSetCredentialsTask credTask = new TwitterSetCredentialsTask(activity, activity.getApp().getCurrentUserProvider().getUrl() + "/set_service_credentials", map.toArray(new BasicNameValuePair[map.size()]));
            credTask.execute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // A missing token or secret is reported with the credentials error string. Any
                // exception's message becomes the error instead.
                consumer = TwitterAuthenticateUtil.authenticate(email, password, new TwitterAuthenticateUtil());
                if (consumer.getToken() == null || consumer.getTokenSecret() == null)
                    this.errorMessage = app.getString(R.string.error_third_party_credentials);
            } catch (Exception e) {
                this.errorMessage = e.getMessage();
            }
            // The result is always null; the outcome is carried by errorMessage and consumer.
            return null;
        }
    }

}
