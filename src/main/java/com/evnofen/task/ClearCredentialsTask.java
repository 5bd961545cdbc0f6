/*
 * Posts a service name together with that service's credential fields to the given URL, choosing
 * the fields from a numeric service code. The constructor builds the form pairs once through
 * constructPostParameters. This abstract class ignores the JSON body and leaves success handling
 * to subclasses.
 */
package com.evnofen.task;

import android.app.Activity;

import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.util.HttpMethodType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ClearCredentialsTask<T extends Activity> extends HttpTask<T, Void> {

	public ClearCredentialsTask(TaskAwareActivity<T> activityHolder, String url, int service) {
		super(activityHolder, HttpMethodType.POST, url, constructPostParameters(service));
	}

	/**
	 * construct the parameters that allow us to clear credentials
	 * 
	 * @param service
	 *            1 twitter, 2 facebook, 3 foursquare, 4 tumblr
	 */
	private static NameValuePair[] constructPostParameters(int service) {
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		// Each of codes 1 to 4 adds a service field plus that service's credential fields: code 1
		// gives three pairs, 2 gives two, 3 gives five and 4 gives three. Any other code matches
		// no case and yields an empty array.
		switch (service) {
		case 1:
			postParameters.add(new BasicNameValuePair("service", "twitter"));
			postParameters.add(new BasicNameValuePair("token", ""));
			postParameters.add(new BasicNameValuePair("secret", ""));
			break;
		case 2:
			postParameters.add(new BasicNameValuePair("service", "facebook"));
			postParameters.add(new BasicNameValuePair("token", ""));
			break;
		case 4:
			postParameters.add(new BasicNameValuePair("service", "tumblr"));
			postParameters.add(new BasicNameValuePair("email", ""));
			postParameters.add(new BasicNameValuePair("password", ""));
			break;
		case 3:
			postParameters.add(new BasicNameValuePair("service", "foursquare"));
			postParameters.add(new BasicNameValuePair("email", ""));
			postParameters.add(new BasicNameValuePair("password", ""));
			postParameters.add(new BasicNameValuePair("token", ""));
			postParameters.add(new BasicNameValuePair("secret", ""));
			break;
		}
		return postParameters.toArray(new NameValuePair[postParameters.size()]);
	}

	@Override
	public Void processJson(JSONObject jsonResult) {
		return null;
	}

}
