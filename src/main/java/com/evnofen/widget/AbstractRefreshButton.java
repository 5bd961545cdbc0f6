/*
 * ViewSwitcher that counts running refresh tasks under its own lock and asks the subclass to
 * update its look when the count changes in a way that matters.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ViewSwitcher;

public abstract class AbstractRefreshButton extends ViewSwitcher {
	private static final String LOG_TAG = "RefreshButton";
	
	protected int numTasksRefreshing;

	public AbstractRefreshButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getNumTasksRefreshing() {
		return numTasksRefreshing;
	}

	public synchronized void addTask() {
		numTasksRefreshing++;
		maybeUpdateState();
	}

	public synchronized void removeTask() {
		// Only reaching zero triggers an update: with two tasks, the first removal leaves 1 and
		// changes nothing, and the second leaves 0 and updates.
		numTasksRefreshing--;
		if (numTasksRefreshing == 0) {
			maybeUpdateState();
		}
		if (numTasksRefreshing < 0) {
			Log.e(LOG_TAG, "Number of refresh tasks < 0! Are you starting accessing the button before onRestoreInstanceState? (onCreate) " + numTasksRefreshing);
		}
	}

	public synchronized void clearTasks() {
		numTasksRefreshing = 0;
		maybeUpdateState();
	}

	protected abstract void maybeUpdateState();

}
