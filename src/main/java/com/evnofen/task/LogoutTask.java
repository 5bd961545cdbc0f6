/*
 * Logs the current user out as an async task. The background step drops the push registration if
 * there is one, then clears scheduled network work, visited spots, preferences, story data, the
 * HTTP cache and the title bar, and finally the current user. The UI hooks show a logging-out
 * dialog before the work and dismiss it after. onPostExecute then opens GuideActivity and finishes
 * the current activity.
 */
package com.evnofen.task;

import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.evnofen.activity.GuideActivity;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.provider.HttpCache;
import com.evnofen.provider.VisitedSpotsProvider;
import com.evnofen.service.StoryHelper;
import com.evnofen.service.sync.PushRegistrationScheduledNetworkService;
import com.evnofen.service.sync.ScheduledNetworkService;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.StringUtil;

/**
 * Handles intent to log out current user
 */
public class LogoutTask extends EvnofenAsyncTask {

    private static final String LOG_TAG = "LogoutTask";

    public LogoutTask(final TaskAwareActivity activity) {
        super(activity);
    }

    @Override
    protected void onPostExecute(final Object object) {
        super.onPostExecute(object);

        if (activity != null) {
            final Intent intent = new Intent(activity.getActivity(), GuideActivity.class);
            // CLEAR_TOP removes any activities above GuideActivity in the task stack, so screens
            // from the old session do not stay behind it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.getActivity().startActivity(intent);
            activity.getActivity().finish();
        }
    }

    @Override
    protected Object doInBackground(final Object... params) {
        Log.d(LOG_TAG, "Starting log out processJson");

        // Check to see if the current device is registered with C2DM
        // if it is, unregister it
        final String regId = C2DMessaging.getRegistrationId(app);
        // The unregister step and its report to PushRegistrationScheduledNetworkService run only
        // when a registration id is stored.
        if (!StringUtil.isNullOrEmpty(regId)) {
            C2DMessaging.unregister(app);
            PushRegistrationScheduledNetworkService.handleRegistration(app, "");
        }

        // Clear any scheduled network service
        ScheduledNetworkService.clear(app);

        // Clear visited spots cache
        VisitedSpotsProvider.getInstance(app).clear();

        // Clear preferences
        app.getPreferences().clear();
        // Sets the last sync time to 0 explicitly after the general clear.
        app.getPreferences().setLastSyncTimeMs(0);

        // Clear story helper
        StoryHelper.cleanAllStoryData(app);

        // Clear HTTP cache
        HttpCache.getInstance(app).cleanCache();
        app.clearTitleBar();

        try {
            // Clear current user
            app.getCurrentUserProvider().clearCurrentUser();
        } catch (final InterruptedException e) {
            // An interrupt is only logged. The method still returns null, so onPostExecute
            // navigates away anyway.
            Log.e(LOG_TAG, "Thread interrupted while trying to current user to null", e);
        }
        Log.d(LOG_TAG, "Logged out");
        return null;
    }

    @Override
    protected void handlePreExecuteUI() {
        super.handlePreExecuteUI();
        activity.getActivity().showDialog(DialogUtil.DIALOG_LOGGING_OUT);
    }

    @Override
    protected void handlePostExecuteUI() {
        super.handlePostExecuteUI();
        // Closes the dialog that handlePreExecuteUI opened with the same id.
        activity.getActivity().dismissDialog(DialogUtil.DIALOG_LOGGING_OUT);
    }
}
