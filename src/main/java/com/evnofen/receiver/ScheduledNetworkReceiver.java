/*
 * Does no work on the broadcast itself; every intent is passed unchanged, with the context, to
 * ScheduledNetworkService.runIntentInService.
 */
package com.evnofen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnofen.service.sync.ScheduledNetworkService;

/**
 * Hands boot, shutdown and the sync alarm and retry broadcasts to ScheduledNetworkService, which
 * routes each to its service.
 */
public class ScheduledNetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ScheduledNetworkService.runIntentInService(context, intent);
    }
}
