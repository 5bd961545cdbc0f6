package com.evnofen.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evnofen.R;
import com.evnofen.widget.AbstractRefreshButton;

/**
 * Screen with the action bar: its refresh button (R.id.button_action_refresh) reloads the screen,
 * and a search request opens the universal search.
 */
public abstract class EvnofenActionBarActivity<T extends EvnofenActivity> extends EvnofenActivity<T> implements ActionBarActivity<T>, ListingActivity<T> {
    private static final String LOG_TAG = "EvnofenActionBarActivity";

    protected abstract void refresh(boolean hardRefresh);

    /**
     * Called by the refresh button; subclasses reset their own state here before refresh runs.
     */
    protected void doRefresh(boolean hardRefresh) {
        refresh(hardRefresh);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View refreshButton = getRefreshButton();
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doRefresh(true);
                }
            });
        }
    }

    @Override
    public AbstractRefreshButton getRefreshButton() {
        return (AbstractRefreshButton) findViewById(R.id.button_action_refresh);
    }

    /**
     * True when the parent's list_view is visible and holds at least one row.
     */
    @Override
    public boolean resultsVisible(ViewGroup parent) {
        AdapterView<?> list = (AdapterView<?>) parent.findViewById(R.id.list_view);
        return list != null && list.getVisibility() == View.VISIBLE && list.getCount() > 0;
    }

    /**
     * A screen that names its own searchable in the manifest (InvitersActivity searches friends)
     * keeps the system search; every other screen opens the universal search.
     */
    @Override
    public boolean onSearchRequested() {
        try {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey("android.app.default_searchable")) {
                return super.onSearchRequested();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Activity not found in the manifest", e);
        }
        startActivity(new Intent(this, UniversalSearchActivity.class));
        return true;
    }
}
