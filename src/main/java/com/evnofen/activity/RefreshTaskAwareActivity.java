/*
 * Adds access to the activity's refresh button widget to the task-aware activity contract.
 */
package com.evnofen.activity;

import android.app.Activity;

import com.evnofen.widget.AbstractRefreshButton;

public interface RefreshTaskAwareActivity<T extends Activity> extends TaskAwareActivity<T> {
	AbstractRefreshButton getRefreshButton();
}
