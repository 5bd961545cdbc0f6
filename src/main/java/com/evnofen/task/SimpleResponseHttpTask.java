package com.evnofen.task;

import android.app.Activity;

import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.util.HttpMethodType;

import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * An {@link HttpTask} that doesn't have any processed response.
 * 
 * @param <T> The type of supported activity class
 */
public abstract class SimpleResponseHttpTask<T extends Activity> extends HttpTask<T, Void> {
	
	/**
	 * Subclasses get the processed response type Void and need only implement the success
	 * handling.
	 */
	public SimpleResponseHttpTask(TaskAwareActivity<T> activity, HttpMethodType type, String url, NameValuePair[] parameterList){
		super(activity, type, url, parameterList);
	}
	
	public SimpleResponseHttpTask(TaskAwareActivity<T> activity, HttpMethodType type, String url, NameValuePair[] parameterList, CacheStrategy cacheStrategy){
		super(activity, type, url, parameterList, cacheStrategy);
	}
	
	public SimpleResponseHttpTask(TaskAwareActivity<T> activity, HttpMethodType type, String url, NameValuePair[] parameterList, CacheStrategy cacheStrategy, Map options){
		super(activity, type, url, parameterList, cacheStrategy, options);
	}
	
	/*
	 * The default implementation is to not process any json. 
	 */	
	@Override
	public Void processJson(JSONObject json) {
		return null;
	}
	
	/*
	 * Since the implementation of this task is to not process any json, then it can't be expected.
	 */
	@Override
	public boolean expectsJson(){
		// Lets empty or non-JSON response bodies count as success.
		return false;
	}
}
