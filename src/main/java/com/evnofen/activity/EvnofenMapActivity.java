package com.evnofen.activity;

import android.app.Dialog;

import com.google.android.maps.MapActivity;
import com.evnofen.EvnofenApp;
import com.evnofen.task.EvnofenAsyncTask;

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
    protected Dialog onCreateDialog(int id) {
        return EvnofenActivity.createDialog(this, id);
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
