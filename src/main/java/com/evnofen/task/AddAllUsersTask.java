/*
 * Sends the add-all-users request for FindFriendsActivity, which is passed in directly rather than
 * through a TaskAwareActivity holder. It wraps the request in the adding dialog, and on success
 * empties the activity's user list.
 */
package com.evnofen.task;

import com.evnofen.activity.FindFriendsActivity;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import org.apache.http.NameValuePair;

public class AddAllUsersTask extends SimpleResponseHttpTask<FindFriendsActivity> {

	public AddAllUsersTask(FindFriendsActivity activityHolder,
			HttpMethodType httpMethodType, String path, NameValuePair[] pairs) {
		super(activityHolder, httpMethodType, path, pairs);
	}	

	@Override
	public void handleSuccess(ApiResponse result) {
		// Skipped when no activity is attached, leaving the list unchanged.
		if (activity != null) {
			activity.getActivity().removeAllUsersFromList();
		}
	}
	
	@Override
	protected void handlePostExecuteUI() {
		activity.getActivity().removeDialog(DialogUtil.DIALOG_ADDING);
	}

	@Override
	protected void handlePreExecuteUI() {
		activity.getActivity().showDialog(DialogUtil.DIALOG_ADDING);
	}
	

}
