/*
 * Extends HttpTask so each request counts itself on the activity's refresh button: addTask when
 * the pre-execute UI runs, removeTask when the post-execute UI runs. The constructors only forward
 * to the matching HttpTask overloads. Both hooks cast the activity to RefreshTaskAwareActivity, so
 * an activity passed through the TaskAwareActivity constructor must implement it or a
 * ClassCastException is thrown.
 */
package com.evnofen.task;

import android.app.Activity;

import com.evnofen.activity.RefreshTaskAwareActivity;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.util.HttpMethodType;
import com.evnofen.widget.AbstractRefreshButton;

import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * An HTTP task that can notify state status to a {@link RefreshTaskAwareActivity}
 * 
 * @param <T> The type of activity this task refers to
 * @param <Y> The processed response type expected from this task
 */
public abstract class RefreshableHttpTask<T extends Activity, Y> extends HttpTask<T, Y> {

	public RefreshableHttpTask(RefreshTaskAwareActivity<T> activity, String url, NameValuePair... parameterList) {
		super(activity, url, parameterList);
	}

	public RefreshableHttpTask(RefreshTaskAwareActivity<T> activity, String url, NameValuePair[] parameterList, CacheStrategy cacheStrategy) {
		super(activity, url, parameterList, cacheStrategy);
	}
	
	public RefreshableHttpTask(RefreshTaskAwareActivity<T> activity, HttpMethodType type, String url, NameValuePair[] parameterList){
		super(activity, type, url, parameterList);
	}
	
	public RefreshableHttpTask(RefreshTaskAwareActivity<T> activity, HttpMethodType type, String url, NameValuePair[] parameterList, CacheStrategy cacheStrategy){
		super(activity, type, url, parameterList, cacheStrategy);
	}
	
	public RefreshableHttpTask(TaskAwareActivity<T> activity, HttpMethodType type, String url, NameValuePair[] parameterList, CacheStrategy cacheStrategy, Map options){
		super(activity, type, url, parameterList, cacheStrategy, options);
	}
	
	@Override
	protected void handlePreExecuteUI() {
		super.handlePreExecuteUI();
		// The cast relies on the activity being a RefreshTaskAwareActivity; an activity without a
		// refresh button is skipped.
		AbstractRefreshButton refreshButton = ((RefreshTaskAwareActivity)activity).getRefreshButton();
		if(refreshButton != null){
			refreshButton.addTask();
		}
	}
	
	@Override
	protected void handlePostExecuteUI() {
		// Every addTask from the pre-execute hook is paired with exactly one removeTask here,
		// after the base class's own post-execute work.
		super.handlePostExecuteUI();	
		AbstractRefreshButton refreshButton = ((RefreshTaskAwareActivity)activity).getRefreshButton();
		if(refreshButton != null){
			refreshButton.removeTask();
		}	
	}
}
