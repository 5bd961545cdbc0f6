/*
 * Signs a request to the access-token endpoint with the consumer key and secret, carrying the
 * xAuth parameters in its query. Signpost then stores the returned token and secret in the
 * consumer. The URL is fixed when an instance is built, so callers pass an instance to the static
 * method.
 */
package com.evnofen.util;

import com.evnofen.preferences.Preferences;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Twitter xAuth: trades a user's email and password for an access token and secret.
 */
public class TwitterAuthenticateUtil {

    /**
     * Placeholders that must be replaced with the app's real Twitter consumer key and secret.
     */
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Twitter's access-token address is a setting: it sits under the API host. The app created the
     * Preferences instance at start, so no context is needed here.
     */
    private final String accessTokenUrl = Preferences.getInstance(null).getApiHost() + "/oauth/access_token";

    /**
     * @return the consumer holding the user's access token and token secret
     */
    public static OAuthConsumer authenticate(String email, String password, TwitterAuthenticateUtil util) throws Exception {
        OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        // xAuth has no request token; signpost only asks that one is set.
        consumer.setTokenWithSecret("", "");
        // signpost signs query parameters but sends extra ones only in the signature, so the
        // x_auth_* parameters go in the url
        String url = OAuth.addQueryParameters(util.accessTokenUrl,
                "x_auth_mode", "client_auth", "x_auth_username", email, "x_auth_password", password);
        // Only the access-token URL is given; the request-token and authorize URLs and the
        // verifier are null because xAuth has no such steps. A refused login or an unreachable
        // server surfaces as an exception from signpost.
        new DefaultOAuthProvider(null, url, null).retrieveAccessToken(consumer, null);
        return consumer;
    }
}
