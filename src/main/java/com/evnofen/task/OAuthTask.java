/*
 * Base for sign-in requests. It POSTs to /api/oauth/token with one of two grant types, skips the
 * HTTP cache, and passes NO_AUTH_OPTION_MAP. processJson runs on the background thread only for
 * 2xx replies: it parses the token reply and saves it in preferences before any UI callback runs.
 * The UI hooks show and dismiss the authorizing dialog around the request. handleSuccess does
 * nothing here, so a subclass supplies any follow-up.
 */
package com.evnofen.task;

import com.evnofen.activity.EvnofenActivity;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.EvnofenOAuthResponse;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class OAuthTask extends HttpTask<EvnofenActivity, EvnofenOAuthResponse> {

    protected static final String LOG_TAG = "OAuthTask";
    protected final String username;
    protected final String facebookAccessToken;
    protected final String password;
    /**
     * A public static map shared by both constructors and every instance. It is passed as the
     * request options.
     */
    public static Map<String, String> NO_AUTH_OPTION_MAP = new HashMap<String, String>();
    static {
        NO_AUTH_OPTION_MAP.put("OPTION_NO_AUTHORIZATION", "");
    }

    /**
     * Username and password grant. The token field is set to null so that exactly one credential
     * set is non-null.
     */
    public OAuthTask(TaskAwareActivity activityHolder, String username, String password) {
        super(activityHolder, HttpMethodType.POST, "/api/oauth/token",
                new BasicNameValuePair[]{
                        new BasicNameValuePair("grant_type", "user_basic"),
                        new BasicNameValuePair("username", username),
                        new BasicNameValuePair("password", password),
                        new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"),
                        new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET")
                },
                CacheStrategy.IGNORE_CACHE_STRATEGY,
                NO_AUTH_OPTION_MAP);
        this.username = username;
        this.password = password;
        this.facebookAccessToken = null;
    }

    /**
     * Access-token grant. The username and password fields stay null.
     */
    public OAuthTask(TaskAwareActivity activityHolder, String facebookAccessToken) {
        super(activityHolder, HttpMethodType.POST, "/api/oauth/token",
                new BasicNameValuePair[]{
                        new BasicNameValuePair("grant_type", "facebook_access_token"),
                        new BasicNameValuePair("fb_access_token", facebookAccessToken),
                        new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"),
                        new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET")
                },
                CacheStrategy.IGNORE_CACHE_STRATEGY,
                NO_AUTH_OPTION_MAP);
        this.facebookAccessToken = facebookAccessToken;
        this.username = null;
        this.password = null;
    }

    @Override
    public EvnofenOAuthResponse processJson(JSONObject json) {
        EvnofenOAuthResponse oAuthResponse = EvnofenOAuthResponse.fromJSON(json);
        // The tokens are saved during background processing, so they are stored before
        // handleSuccess or the dialog dismissal runs.
        activity.getApp().getPreferences().setEvnofenOAuth(oAuthResponse);
        return oAuthResponse;
    }

    @Override
    protected void handlePostExecuteUI() {
        // Unlike ListingTask and LogoutTask, this hook does not call super, so only the dialog is
        // handled here.
        activity.getActivity().dismissDialog(DialogUtil.DIALOG_AUTHORIZING);
    }


    @Override
    protected void handlePreExecuteUI() {
        activity.getActivity().showDialog(DialogUtil.DIALOG_AUTHORIZING);
    }

    @Override
    public void handleSuccess(ApiResponse<EvnofenOAuthResponse> response) {

    }
}
