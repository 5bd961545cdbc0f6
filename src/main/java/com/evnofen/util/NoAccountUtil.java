/*
 * Runs the sign-in flows for users without an account: credential login, Facebook token login and
 * registration, plus the prompt shown when a control that needs an account is used with no current
 * user. The routes are chained tasks: registration posts to /users and on success starts the
 * credential OAuth task. Either OAuth task, once it succeeds, starts
 * ClearUnauthenticatedUserCache, which wipes preferences, scheduled network alarms, the HTTP cache
 * and the title bar in the background, then stores the new OAuth response and login details and
 * starts LoginTask to fetch /users/me. LoginTask installs the current user and dismisses the join
 * dialogs. The authRoute value carried through every task picks which dialog controls showStatus
 * locks and hideStatus unlocks, and which dialog is dismissed at the end.
 */
package com.evnofen.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evnofen.C2DMReceiver;
import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.activity.EvnofenActivity;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.CurrentUser;
import com.evnofen.model.EvnofenOAuthResponse;
import com.evnofen.provider.HttpCache;
import com.evnofen.service.sync.ScheduledNetworkService;
import com.evnofen.task.HttpTask;
import com.evnofen.task.OAuthTask;
import com.evnofen.task.SimpleResponseHttpTask;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NoAccountUtil {

    /**
     * Route codes passed through every task in the chain; showStatus, hideStatus and
     * LoginTask.handleSuccess switch on them.
     */
    private final static int AUTH_ROUTE_FB = 1;
    private final static int AUTH_ROUTE_LOGIN = 2;
    private final static int AUTH_ROUTE_REGISTER = 3;


    /**
     * Reads the authorization flag from a view's EvnofenButton styled attributes; only the
     * attribute matched by the single case sets it, and it stays false when absent. The TypedArray
     * is recycled in finally, so it is released even when reading throws.
     */
    public static boolean initAttrs(Context context, AttributeSet attrs) {
        TypedArray attributes = null;
        boolean authorizationRequired = false;
        try {
            attributes = context.obtainStyledAttributes(attrs, R.styleable.EvnofenButton);
            final int NUM_ATTRIBUTES = attributes.getIndexCount();
            for (int attrIndex = 0; attrIndex < NUM_ATTRIBUTES; ++attrIndex) {
                final int attr = attributes.getIndex(attrIndex);
                switch (attr) {
                    case 7:
                        authorizationRequired = attributes.getBoolean(attr, false);
                }
            }
            return authorizationRequired;
        } finally {
            if (attributes != null) attributes.recycle();
        }
    }

    /**
     * Returns true, after showing the join prompt, only when authorization is required and the app
     * has no current user; when authorizationRequired is false the current user is never checked.
     */
    public static boolean isAccountRequired(Context context, boolean authorizationRequired) {

        if (authorizationRequired && ((EvnofenApp) context.getApplicationContext()).getCurrentUserProvider().isCurrentUserNull()) {
            showNoAccountPrompt(context);
            return true;
        }
        return false;
    }

    public static void showNoAccountPrompt(Context context) {
        // The context must be an Activity because it is cast here for showDialog;
        // LoginTask.handleSuccess dismisses the dim layer once a login completes.
        Activity activity = (Activity) context;

        activity.showDialog(DialogUtil.DIALOG_DIM_LAYER);
        activity.showDialog(DialogUtil.DIALOG_JOIN_MAIN);
    }

    /**
     * Starts the credential chain with AUTH_ROUTE_LOGIN, so the login dialog's fields stay locked
     * while it runs and that dialog is the one dismissed on success.
     */
    public static void authorizeUserWithCredentials(EvnofenActivity activity, Dialog dialog, String userName, String password) {
        new LoginOAuthTask(activity, dialog, userName, password, AUTH_ROUTE_LOGIN).execute();
    }

    public static void authorizeUserWithFBToken(EvnofenActivity activity, Dialog dialog, String token) {
        new FacebookOAuthTask(activity, dialog, token).execute();
    }

    /**
     * Registration runs first; the OAuth login for the new account starts only after the POST
     * succeeds.
     */
    public static void registerUser(EvnofenActivity activity, Dialog dialog, final String username, final String password,
                                    final String firstname, final String lastname, final String email) {
        new RegisterTask(activity, dialog, username, password, firstname, lastname, email).execute();
    }


    /**
     * Posts the registration form to /users with the cache bypassed, then hands the same username
     * and password to the OAuth login.
     */
    private static class RegisterTask extends SimpleResponseHttpTask<EvnofenActivity> {

        private final static String LOG_TAG = "RegisterTask";
        private final String username, password;
        private Dialog dialog;

        public RegisterTask(EvnofenActivity activity, Dialog activityDialog, final String username, final String password,
                            final String firstname, final String lastname, final String email) {
            super(activity, HttpMethodType.POST, "/users", new NameValuePair[]{
                    new BasicNameValuePair("username", username),
                    new BasicNameValuePair("password", password),
                    new BasicNameValuePair("first_name", firstname),
                    new BasicNameValuePair("last_name", lastname),
                    new BasicNameValuePair("email", email)
            }, CacheStrategy.IGNORE_CACHE_STRATEGY);

            this.username = username;
            this.password = password;
            dialog = activityDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Clear the /users/me cache for login calls
            HttpCache.getInstance(app).removeApiUrl("/users/me");
            // The stored usersMe value is cleared as well, so neither the HTTP cache nor
            // preferences still hold a previous user when the new login finishes.
            app.getPreferences().setUsersMe(null);
        }

        @Override
        protected void handlePreExecuteUI() {
            showStatus(dialog,AUTH_ROUTE_REGISTER);
        }

        @Override
        public void handleSuccess(ApiResponse result) {

            Log.d(LOG_TAG,"Registration successful");
            // Credentials are saved here and again by ClearUnauthenticatedUserCache after it
            // clears all preferences. The login continues with AUTH_ROUTE_REGISTER so the
            // registration dialog stays locked and is the one dismissed; if the activity is gone,
            // no login starts.
            app.getPreferences().saveCredentials(username,password);
            if (activity!=null)
                new LoginOAuthTask(activity.getActivity(),dialog,username,password,AUTH_ROUTE_REGISTER).execute();
        }

        @Override
        public void handleError(int statusCode, JSONObject s) {
            super.handleError(statusCode,s);
            Log.d(LOG_TAG, "Registration failure");
            // A failed registration leaves no stored credentials behind.
            app.getPreferences().saveCredentials(null, null);
        }

        @Override
        protected void handlePostExecuteUI() {
            hideStatus(dialog,AUTH_ROUTE_REGISTER);
        }
    }
    
    /**
     * Fetches /users/me with the API version override option and a long replace cache strategy,
     * parses the "user" object and installs it as the current user.
     */
    public static class LoginTask extends HttpTask<EvnofenActivity, CurrentUser> {

        private final static String LOG_TAG = "LoginTask";
        private final String username, password;
        private Dialog dialog;
        private int authRoute;
        /**
         * Shared by every LoginTask; filled once by the static initializer before any constructor
         * can pass it to the superclass.
         */
        static HashMap optionMap = new HashMap();

        static {
            optionMap.put("OPTION_OVERRIDE_API_VERSION","2");
        }

        /**
         * This constructor never sets authRoute, so it stays 0: showStatus and hideStatus then
         * only toggle the spinner, and handleSuccess dismisses only the dim layer.
         */
        public LoginTask(EvnofenActivity activity, Dialog dialog, final String username, final String password) {
            //Set Override Api Version for this task
            super(activity, HttpMethodType.GET, "/users/me",null, CacheStrategy.LONG_REPLACE_CACHE_STRATEGY, optionMap);
            this.username = username;
            this.password = password;
            this.dialog = dialog;

        }

        /**
         * Used by ClearUnauthenticatedUserCache, which has already stored the login details, so
         * username stays null and onPreExecute saves nothing.
         */
        public LoginTask(EvnofenActivity activity, Dialog dialog, int authRoute) {
            //Set Override Api Version for this task
            super(activity, HttpMethodType.GET, "/users/me",null, CacheStrategy.LONG_REPLACE_CACHE_STRATEGY, optionMap);
            this.username = null;
            this.password = null;
            this.authRoute = authRoute;
            this.dialog = dialog;

        }

        @Override
        protected void handlePostExecuteUI() {
            hideStatus(dialog,authRoute);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Credentials are stored only when a username was given; a null or empty username
            // keeps whatever is already saved.
            if (!StringUtil.isNullOrEmpty(username))
                app.getPreferences().saveCredentials(username,password);
        }

        @Override
        protected void handlePreExecuteUI() {
            showStatus(dialog,authRoute);
        }

        @Override
        public void handleSuccess(ApiResponse<CurrentUser> result) {
            // Nothing happens when the activity is gone or no user was parsed; the C2DM refresh
            // also runs only inside this branch.
            if (activity != null && result.getProcessedResponse() != null) {
                Log.d(LOG_TAG, "Login successful");
                try {

                    // The route picks which join dialog to dismiss: login, register, or the main
                    // join dialog for Facebook, and the dim layer is dismissed on every route. If
                    // setCurrentUserFromApi is interrupted, the exception is logged and no dialog
                    // is dismissed, but the C2DM refresh below still runs.
                    activity.getApp().getCurrentUserProvider().setCurrentUserFromApi(result.getProcessedResponse(),result.getResponseBody(),app);
                    if (authRoute == AUTH_ROUTE_LOGIN)
                        activity.getActivity().dismissDialog(DialogUtil.DIALOG_JOIN_LOGIN);
                    else if (authRoute == AUTH_ROUTE_REGISTER)
                        activity.getActivity().dismissDialog(DialogUtil.DIALOG_JOIN_REGISTER);
                    else if (authRoute == AUTH_ROUTE_FB)
                        activity.getActivity().dismissDialog(DialogUtil.DIALOG_JOIN_MAIN);
                    activity.getActivity().dismissDialog(DialogUtil.DIALOG_DIM_LAYER);

                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "Thread interrupted while trying to set current user", e);
                }

                // Refresh the C2DM registration for the new user
                C2DMReceiver.refreshAppC2DMRegistrationState(getApp());

            }
        }

        @Override
        public void handleError(int statusCode, JSONObject s) {
            super.handleError(statusCode,s);
            Log.d(LOG_TAG, "Login failure");
            // A failed login leaves no stored credentials behind.
            app.getPreferences().saveCredentials(null, null);
        }

        @Override
        public void handleNotAuthorized(int responseCode, JSONObject responseJson) {
            Log.e(LOG_TAG, "Error: Not authorized, even though OAUTH worked");
            // This task runs after OAuth has returned a token, so both the stored token and the
            // credentials are cleared before the incorrect username or password dialog is shown.
            app.getPreferences().clearOAuthAndCredentials();
            if (activity != null) {
                activity.getActivity().showDialog(DialogUtil.DIALOG_ERROR_INCORRECT_USERNAME_PASSWORD);                
            }
        }

        @Override
        public CurrentUser processJson(JSONObject result) {
            // optJSONObject returns null when the "user" key is missing, and that null goes
            // straight to the CurrentUser constructor.
            JSONObject userJson = result.optJSONObject("user");
            return new CurrentUser(userJson);
        }
    }


    /**
     * Exchanges a username and password for an OAuth response; username and password are inherited
     * from OAuthTask and reused below.
     */
    private static class LoginOAuthTask extends OAuthTask {

        private Dialog dialog;
        private int authRoute;

        public LoginOAuthTask(TaskAwareActivity activityHolder, Dialog dialog, final String username, final String password, int authRoute) {
            super(activityHolder, username, password);
            this.authRoute = authRoute;
            this.dialog = dialog;
        }

        public void handleSuccess(ApiResponse<EvnofenOAuthResponse> result) {
            // After the superclass handles the result, a non-null OAuth response and a live
            // activity start the cache reset that leads to LoginTask; otherwise the chain stops
            // here.
            super.handleSuccess(result);

            // if this oauth request succeeded, then clear the user's entire cache and make /users/me request, so currentUser gets cached
            if (result.getProcessedResponse() != null && activity != null) {
                new ClearUnauthenticatedUserCache(activity.getActivity(), authRoute, dialog, username, password, result.getProcessedResponse()).execute();
            }

        }

        @Override
        public void handleForbidden(int responseCode, JSONObject responseJson) {
            // Forbidden and not authorized both surface to the user as an incorrect username or
            // password.
            Log.e("OAuthTask", "Error: Forbidden");
            if (activity != null) {
                activity.getActivity().showDialog(DialogUtil.DIALOG_ERROR_INCORRECT_USERNAME_PASSWORD);
                
            }
        }

        @Override
        public void handleNotAuthorized(int responseCode, JSONObject responseJson) {
            Log.e("OAuthTask", "Error: Not authorized");            
            if (activity != null) {
                activity.getActivity().showDialog(DialogUtil.DIALOG_ERROR_INCORRECT_USERNAME_PASSWORD);
            }
        }

        @Override
        protected void handlePreExecuteUI() {
            showStatus(dialog,authRoute);
        }

        @Override
        protected void handlePostExecuteUI() {
            hideStatus(dialog,authRoute);
        }
    }

    /**
     * Exchanges a Facebook access token for an OAuth response; facebookAccessToken is inherited
     * from OAuthTask.
     */
    private static class FacebookOAuthTask extends OAuthTask {

        Dialog dialog;

        public FacebookOAuthTask(EvnofenActivity activityHolder, Dialog dialog, String facebookToken) {
            super(activityHolder, facebookToken);
            this.dialog = dialog;
        }

        public void handleSuccess(ApiResponse<EvnofenOAuthResponse> result) {
            super.handleSuccess(result);

            // if this oauth request succeeded, then clear the user's entire cache and make /users/me request, so currentUser gets cached
            if (activity != null) {
                // Passing the token as fbToken makes ClearUnauthenticatedUserCache store it and
                // turn on posting to and showing Facebook posts instead of saving credentials.
                new ClearUnauthenticatedUserCache(activity.getActivity(), AUTH_ROUTE_FB,dialog, facebookAccessToken,result.getProcessedResponse()).execute();
            }
        }

        protected void handlePreExecuteUI() {
            // 1 is the value of AUTH_ROUTE_FB, so the main join dialog's three buttons are the
            // ones locked and unlocked.
            showStatus(dialog,1);
        }

        protected void handlePostExecuteUI() {
            hideStatus(dialog, 1);
        }
    }

    /**
     * Resets all per-user state before a new user is signed in, then starts LoginTask from
     * onPostExecute on the UI thread. Each constructor fills either fbToken or username and
     * password, leaving the other null, and that choice decides what onPostExecute stores.
     */
    private static class ClearUnauthenticatedUserCache extends AsyncTask<String, Void, Object> {

        private static final String LOG_TAG = "ClearCacheBeforeUserMeFetch";
        EvnofenActivity activity;
        EvnofenOAuthResponse oAuth;
        String fbToken;
        String username, password;
        int authRoute;

        Dialog dialog;

        public ClearUnauthenticatedUserCache(EvnofenActivity activity, int authRoute, Dialog dialog,
                                             String fbToken, EvnofenOAuthResponse oAuth) {
            this.activity = activity;
            this.authRoute = authRoute;
            this.fbToken = fbToken;
            this.oAuth = oAuth;
            this.dialog = dialog;
        }


        public ClearUnauthenticatedUserCache(EvnofenActivity activity, int authRoute, Dialog dialog,
                                             String username, String password, EvnofenOAuthResponse oAuth) {
            this.activity = activity;
            this.authRoute = authRoute;
            this.username = username;
            this.password = password;
            this.oAuth = oAuth;
            this.dialog = dialog;
        }


        @Override
        protected Object doInBackground(String... strings) {
            // The activity's application context is cast to EvnofenApp, so the activity must
            // belong to that application.
            EvnofenApp evnofenApp = (EvnofenApp) activity.getApplicationContext();

            // Clear all Preference Values
            evnofenApp.getPreferences().clear();

            // Cancels all pending network service alarms
            ScheduledNetworkService.clear(evnofenApp);

            // Wipe the cache since different users have access to completely different data everywhere
            HttpCache.getInstance(evnofenApp).cleanCache();

            // Zero out the last time we synced
            evnofenApp.getPreferences().setLastSyncTimeMs(0);

            // Clear Titlebar
            evnofenApp.clearTitleBar();

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Keeps the route's dialog controls locked and the spinner visible while the
            // background reset runs.
            showStatus(dialog,authRoute);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // store oauth in shared preferences
            EvnofenApp app = (EvnofenApp) activity.getApplicationContext();
            // The OAuth response is stored only after doInBackground has cleared preferences, so
            // that clear cannot erase it; the same holds for the token or credentials stored
            // below.
            app.getPreferences().setEvnofenOAuth(oAuth);

            // A Facebook token takes precedence when both are set; with neither set, only the
            // OAuth response is stored.
            if (!StringUtil.isNullOrEmpty(fbToken)) {
                app.getPreferences().setFacebookAccessToken(fbToken);
                app.getPreferences().setPostToFacebook(true);
                app.getPreferences().setShowFacebookPosts(true);
            } else if (!StringUtil.isNullOrEmpty(username)) {
                app.getPreferences().saveCredentials(username, password);
            }

            // Controls are unlocked here, and LoginTask's handlePreExecuteUI locks them again for
            // the /users/me request.
            hideStatus(dialog,authRoute);

            //Perform LoginTask
            new LoginTask(activity, dialog, authRoute).execute();
        }
    }


    /**
     * Shows the dialog's loading spinner and disables the given route's controls so they can't be
     * used while a request runs; any other route value, such as 0, only shows the spinner. Every
     * id of that route must exist in the dialog, or findViewById returns null and the call throws.
     */
    public static void showStatus(Dialog dialog, int authRoute) {
        dialog.findViewById(R.id.loading_spinner).setVisibility(View.VISIBLE);
        switch (authRoute) {
            case AUTH_ROUTE_FB:
                dialog.findViewById(R.id.join_facebook_button).setEnabled(false);
                dialog.findViewById(R.id.join_register_button).setEnabled(false);
                dialog.findViewById(R.id.join_signin_button).setEnabled(false);
                break;
            case AUTH_ROUTE_LOGIN:
                dialog.findViewById(R.id.login_edittext_username).setEnabled(false);
                dialog.findViewById(R.id.login_edittext_password).setEnabled(false);
                dialog.findViewById(R.id.login_button).setEnabled(false);
                dialog.findViewById(R.id.login_layout_button_sign_up).setEnabled(false);
                break;
            case AUTH_ROUTE_REGISTER:
                dialog.findViewById(R.id.register_button).setEnabled(false);
                dialog.findViewById(R.id.login_layout_button_login_page).setEnabled(false);
                dialog.findViewById(R.id.registration_edittext_username).setEnabled(false);
                dialog.findViewById(R.id.registration_edittext_password).setEnabled(false);
                dialog.findViewById(R.id.registration_edittext_first_name).setEnabled(false);
                dialog.findViewById(R.id.registration_edittext_last_name).setEnabled(false);
                dialog.findViewById(R.id.registration_edittext_email).setEnabled(false);
                break;
        }
    }

    /**
     * Mirror of showStatus: hides the spinner with GONE so it takes no layout space, and
     * re-enables exactly the controls showStatus disabled for the same route.
     */
    public static void hideStatus(Dialog dialog, int authRoute) {
        dialog.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
        switch (authRoute) {
            case AUTH_ROUTE_FB:
                dialog.findViewById(R.id.join_facebook_button).setEnabled(true);
                dialog.findViewById(R.id.join_register_button).setEnabled(true);
                dialog.findViewById(R.id.join_signin_button).setEnabled(true);
                break;
            case AUTH_ROUTE_LOGIN:
                dialog.findViewById(R.id.login_edittext_username).setEnabled(true);
                dialog.findViewById(R.id.login_edittext_password).setEnabled(true);
                dialog.findViewById(R.id.login_button).setEnabled(true);
                dialog.findViewById(R.id.login_layout_button_sign_up).setEnabled(true);
                break;
            case AUTH_ROUTE_REGISTER:
                dialog.findViewById(R.id.register_button).setEnabled(true);
                dialog.findViewById(R.id.login_layout_button_login_page).setEnabled(true);
                dialog.findViewById(R.id.registration_edittext_username).setEnabled(true);
                dialog.findViewById(R.id.registration_edittext_password).setEnabled(true);
                dialog.findViewById(R.id.registration_edittext_first_name).setEnabled(true);
                dialog.findViewById(R.id.registration_edittext_last_name).setEnabled(true);
                dialog.findViewById(R.id.registration_edittext_email).setEnabled(true);
                break;
        }
    }

}
