// Stand-in for the Facebook Android SDK's sign-in client, which can't be reached here: authorize grants a token it makes.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
    public static final String TOKEN = "access_token";

    private String accessToken;

    /**
     * The app id is ignored here; the SDK's Facebook constructor throws IllegalArgumentException
     * on a null one.
     */
    public Facebook(String appId) {
    }

    /** Reports a new token of the form "fb-" + random UUID to the listener at once. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = "fb-" + UUID.randomUUID();
        Bundle values = new Bundle();
        values.putString(TOKEN, accessToken);
        listener.onComplete(values);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** authorize starts no activity, so no result is ever pending. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
