package com.evnofen.activity;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.maps.MapActivity;
import com.evnofen.EvnofenApp;
import com.evnofen.task.EvnofenAsyncTask;
import com.evnofen.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the map screens, with the duties of EvnofenActivity a MapActivity cannot inherit: its
 * tasks, dialogs through DialogUtil and location updates while shown.
 */
public abstract class EvnofenMapActivity<T extends EvnofenMapActivity> extends MapActivity implements TaskAwareActivity<T> {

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

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = DialogUtil.createDialog(this, id);
        if (id == DialogUtil.DIALOG_CUSTOM_ALERT) {
            // Built from the bundle set just before showDialog, so it is let go once dismissed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    removeDialog(id);
                }
            });
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().maybeStartLocationUpdateService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApp().maybeStopLocationService(this);
    }

    @Override
    protected void onDestroy() {
        // As in EvnofenActivity: running tasks finish without touching this screen.
        for (EvnofenAsyncTask task : tasks) {
            task.setActivity(null);
        }
        tasks.clear();
        super.onDestroy();
    }
}
