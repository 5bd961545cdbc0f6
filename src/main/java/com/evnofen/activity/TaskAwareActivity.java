package com.evnofen.activity;

import android.app.Activity;

import com.evnofen.EvnofenApp;
import com.evnofen.task.EvnofenAsyncTask;

/**
 * Interface to use in EvnofenAsyncTasks to get temporary references to the activity 
 * that is managing the task.
 * @param <T> The activity class
 */
public interface TaskAwareActivity <T extends Activity> {
	/**
	 * Lets a task reach its activity and app without keeping the activity after the task is done.
	 */
	public T getActivity();
	public EvnofenApp getApp();
	
	/**
	 * Register and unregister tasks so the activity can track the ones it started.
	 */
	public void addTask(EvnofenAsyncTask task);
	public void removeTask(EvnofenAsyncTask task);
}
