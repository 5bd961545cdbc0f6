// Stand-in for the C2DM push client's registration calls: with no push service here, register makes the id itself.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {
    private static final String PREFERENCES = "c2dm";

    /** Keeps the id (a new one unless registered already) and hands it to the app's receiver service. */
    public static void register(Context context, String senderId) {
        String registrationId = getRegistrationId(context);
        if (registrationId.length() == 0) {
            registrationId = UUID.randomUUID().toString();
            preferences(context).edit().putString(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, registrationId).commit();
        }
        Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION).setPackage(context.getPackageName());
        context.startService(intent.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, registrationId));
    }

    public static void unregister(Context context) {
        // Only forgets the stored id; the C2DM client asks the push service to unregister, and
        // here no reply reaches the receiver.
        preferences(context).edit().remove(C2DMBaseReceiver.EXTRA_REGISTRATION_ID).commit();
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
