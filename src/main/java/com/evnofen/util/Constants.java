/*
 * Holds shared strings: callback paths for Facebook and Twitter OAuth authorization, the Facebook
 * app id and a list of Facebook permission names.
 */
package com.evnofen.util;

public class Constants {
    public static String FACEBOOK_CLIENT_OAUTH_AUTHORIZE = "/facebook_client_oauth_authorize";
    public static String TWITTER_CLIENT_OAUTH_AUTHORIZE = "/twitter_client_oauth_authorize";
    
    public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static String[] FACEBOOK_APP_PERMISSIONS = {"offline_access", "publish_stream", "publish_checkins", "email", "user_checkins", "friends_checkins"};
}
