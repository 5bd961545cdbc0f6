/*
 * Builds the User-Agent string once and keeps it in a static field, and reads the app's own
 * package info for the version name and code. init must run before getUserAgent, which returns
 * null until then. Both readers share getPackageInfo, which logs and returns null when the package
 * can't be found.
 */
package com.evnofen.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.evnofen.EvnofenApp;

public class UserAgentUtil {

    private static final String LOG_TAG = "UserAgentUtil";
    private static String userAgent = null;

    /**
     * Builds the User-Agent the Api sends, e.g. "Evnofen/1.0 (Android 15; Pixel)".
     */
    public static void init(EvnofenApp app) {
        PackageInfo info = getPackageInfo(app);
        // With no package info the version part is empty, so the string starts "Evnofen/
        // (Android".
        userAgent = "Evnofen/" + (info == null ? "" : info.versionName) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns 0 when the package info can't be read.
     */
    public static int getVersionCode(EvnofenApp app) {
        PackageInfo info = getPackageInfo(app);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(EvnofenApp app) {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Package info not found", e);
            return null;
        }
    }
}
