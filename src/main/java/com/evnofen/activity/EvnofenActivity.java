package com.evnofen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.android.Facebook;
import com.evnofen.EvnofenApp;
import com.evnofen.task.EvnofenAsyncTask;
import com.evnofen.util.Constants;
import com.evnofen.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: keeps the tasks it started, builds every showDialog id through
 * DialogUtil, and starts the app's sync and location updates while it is shown.
 */
public class EvnofenActivity<T extends EvnofenActivity> extends Activity implements TaskAwareActivity<T> {

    protected Facebook facebook = new Facebook(Constants.FACEBOOK_APP_ID);

    private final List<EvnofenAsyncTask> tasks = new ArrayList<EvnofenAsyncTask>();

    @SuppressWarnings("unchecked")
    @Override
    public T getActivity() {
        return (T) this;
    }

    @Override
    public EvnofenApp getApp() {
        return (EvnofenApp) getApplication();
    }

    @Override
    public void addTask(EvnofenAsyncTask task) {
        tasks.add(task);
    }

    @Override
    public void removeTask(EvnofenAsyncTask task) {
        tasks.remove(task);
    }

    public Facebook getFacebookObject() {
        return facebook;
    }

    /**
     * Opens this screen again with the same intent, so it rebuilds with fresh data.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return createDialog(this, id);
    }

    /**
     * Builds the dialog through DialogUtil for this and the map screens. The custom alert is built
     * from the bundle set just before showDialog, so it is let go once dismissed.
     */
    static Dialog createDialog(final Activity activity, final int id) {
        Dialog dialog = DialogUtil.createDialog(activity, id);
        if (id == DialogUtil.DIALOG_CUSTOM_ALERT) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    activity.removeDialog(id);
                }
            });
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().maybeStartSyncService();
        getApp().maybeStartLocationUpdateService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApp().maybeStopLocationService(this);
    }

    @Override
    protected void onDestroy() {
        // Tasks still running finish their work without this screen; their handlers skip the UI
        // once the activity is null.
        for (EvnofenAsyncTask task : tasks) {
            task.setActivity(null);
        }
        tasks.clear();
        super.onDestroy();
    }
}
