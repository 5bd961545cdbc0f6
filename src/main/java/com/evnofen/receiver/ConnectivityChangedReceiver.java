/*
 * On each connectivity broadcast, checks the active network. Once one is connected or connecting,
 * it enables both location receivers and disables itself so further connectivity changes are not
 * delivered. It then asks EvnofenApp to start the location service. While offline it does nothing
 * and stays enabled for the next change.
 */
package com.evnofen.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evnofen.EvnofenApp;

/**
 * Enabled by LocationUpdateService while the phone is offline. On reconnecting it switches the
 * location receivers back on and itself off, and restarts the location updates.
 */
public class ConnectivityChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo ni = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            // DONT_KILL_APP keeps the running process alive while the component states change.
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(context, LocationChangedReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, PassiveLocationChangedReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            // After this, the receiver gets no broadcasts until it is enabled again.
            pm.setComponentEnabledSetting(new ComponentName(context, ConnectivityChangedReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            ((EvnofenApp) context.getApplicationContext()).startLocationService();
        }
    }
}
