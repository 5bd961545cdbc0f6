package com.evnofen.task;

import android.os.Bundle;

import com.evnofen.R;
import com.evnofen.activity.EvnofenActionBarActivity;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.util.DialogUtil;

public abstract class ThirdPartyAuthenticateTask extends EvnofenAsyncTask<EvnofenActionBarActivity, Void, Void, Void> {

	protected String errorMessage;
	
	public ThirdPartyAuthenticateTask(TaskAwareActivity activity) {
		super(activity);
	}

	/**
	 * Saves the credentials obtained from the third party.
	 */
	public abstract void saveCredentials();
	
	/**
	 * Saves the credentials if authentication succeeded, otherwise shows the error in a dialog.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Skips the result when the activity is gone; a null errorMessage means authentication
		// succeeded.
		if( activity != null){
			if (errorMessage == null){
				saveCredentials();
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("title", activity.getActivity().getString(R.string.error_title));
				bundle.putString("message", errorMessage);
				// The bundle must be set before showDialog, which reads it to build the error
				// dialog.
				DialogUtil.setCustomDialogBundle(bundle);
				activity.getActivity().showDialog(DialogUtil.DIALOG_CUSTOM_ALERT);
			}
		}
	}

	@Override
	protected void handlePreExecuteUI() {
		// Does not call super, so base pre-execute UI handling is skipped for this task.
		activity.getActivity().showDialog(DialogUtil.DIALOG_LOGGING_IN);
	}

	@Override
	protected void handlePostExecuteUI() {
		activity.getActivity().dismissDialog(DialogUtil.DIALOG_LOGGING_IN);
	}
}
