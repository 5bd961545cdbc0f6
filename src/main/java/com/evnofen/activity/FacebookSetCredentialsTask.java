/*
 * Abstract base for tasks that send a Facebook token as credentials, posting service=facebook and
 * the token to the given path. On success it stores the token, allows Facebook posting for the
 * current user and in preferences, and shows a confirmation toast. It then runs the subclass's
 * doActivityAction only when an activity holder is present, and finally refreshes the user's data.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.widget.Toast;

import com.evnofen.R;
import com.evnofen.model.ApiResponse;
import com.evnofen.task.SetCredentialsTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class FacebookSetCredentialsTask<T extends Activity> extends
		SetCredentialsTask<T> {

	protected final String facebookToken;

	public FacebookSetCredentialsTask(TaskAwareActivity<T> activityHolder,
			String path, String facebookToken) {
		super(
				activityHolder,
				path,
				new NameValuePair[] { new BasicNameValuePair("service",
						"facebook"),
						new BasicNameValuePair("token", facebookToken) });
		this.facebookToken = facebookToken;
	}

	@Override
	public void handleSuccess(ApiResponse result) {
		app.getPreferences().setFacebookAccessToken(facebookToken);
		app.getCurrentUserProvider().setCanPostToFacebook(true);
		app.getPreferences().setPostToFacebook(true);
		app.getPreferences().setShowFacebookPosts(true);
		Toast.makeText(app,
				app.getString(R.string.authenticated_with_facebook),
				Toast.LENGTH_LONG).show();
		if (activity != null) {
			doActivityAction();
		}
		app.refreshMe();
	}

	protected abstract void doActivityAction();
}
