package com.evnofen.task;

import android.app.Activity;

import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import org.apache.http.NameValuePair;

/**
 * A simple task used to post credentials to the server.
 * 
 * @param <T> The type supported activity class
 */
public abstract class SetCredentialsTask<T extends Activity> extends SimpleResponseHttpTask<T> {
	public SetCredentialsTask(TaskAwareActivity<T> activity, String url, NameValuePair[] parameterList) {
		super(activity, HttpMethodType.POST, url, parameterList);
	}
	
	@Override
	protected void handlePostExecuteUI() {
		super.handlePostExecuteUI();
		// Pairs with showDialog in handlePreExecuteUI; dismissing a dialog that was never shown is
		// not allowed.
		activity.getActivity().dismissDialog(DialogUtil.DIALOG_SAVING_CREDENTIALS);
	}
	
	@Override
	protected void handlePreExecuteUI() {
		super.handlePreExecuteUI();
		activity.getActivity().showDialog(DialogUtil.DIALOG_SAVING_CREDENTIALS);
	}
}
