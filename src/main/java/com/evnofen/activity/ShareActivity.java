/*
 * Lets the user write a comment and pick which services (Twitter, Facebook, Foursquare) a share
 * goes to, then passes the request parameters to a subclass's doPost. onResume wires the post
 * button, the character counter and three toggle buttons. Tapping a toggle either starts that
 * service's connection flow or flips its stored post preference, and setToggleButtonState then
 * redraws the toggles and the post button from the current user provider and the preferences. A
 * long press on a connected service asks for confirmation and runs a task that clears its
 * credentials. Connection and disconnection results come back through nested tasks that update the
 * provider and preferences and then redraw the toggles.
 */
package com.evnofen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.evnofen.R;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.task.ClearCredentialsTask;
import com.evnofen.task.HttpTask;
import com.evnofen.task.SetCredentialsTask;
import com.evnofen.task.ThirdPartyAuthenticateTask;
import com.evnofen.util.Constants;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ShareActivity extends EvnofenActionBarActivity<ShareActivity> {

	private static final String LOG_TAG = "ShareActivity";
	public static final String SET_SERVICE_CREDENTIALS = "/set_service_credentials";
	/**
	 * Twitter's character limit; the counter and the post button's length check use it only while
	 * Twitter posting is on.
	 */
	private static final int TWITTER_LENGTH = 140;
	/**
	 * Characters held back from the limit, so a comment may use 140 - 32 = 108 characters (see
	 * getInitialLength).
	 */
	private static final int EXTRA_CHARACTERS = 32;
	private static final int FOURSQUARE_OAUTH_TOKEN_REQUEST = 1;
	private static final String REDIRECT_BASE = "evnofen://shareoptions/";
	
	/**
	 * Starts at 140 rather than 108, so the first bindCharacterCount call always finds a
	 * difference and writes the counter text; for empty text the new count is 108, not 140.
	 */
	int currentCount = TWITTER_LENGTH;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_share);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// refresh is a no-op in this class, so this call does nothing unless a subclass overrides
		// refresh.
		refresh(false);
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The listeners are set in onResume, so they are attached again each time the screen
		// resumes.
		Button postButton = (Button) findViewById(R.id.share_post_button);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText editText = (EditText) findViewById(R.id.share_edit_text);
				
				// The typed text and the subclass's services string become the POST parameters,
				// and the subclass decides how to send them.
				BasicNameValuePair[] params = getValuePairs(
						editText.getText().toString(), getSelectedServices()
				);
				doPost(params);
			}
		});
		
		final TextView charCountTextView = (TextView) findViewById(R.id.share_character_count);
		final EditText editText = (EditText) findViewById(R.id.share_edit_text);
		// Called once before any edit, so the counter and post button match text already in the
		// field.
		bindCharacterCount(editText, charCountTextView);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
				bindCharacterCount(editText, charCountTextView);
            }

			@Override
            public void afterTextChanged(Editable s) {
           }
        }); 
		
		// Toggle state and post-button state are set before the listeners are attached; adjustUI
		// runs last so a subclass can change the finished layout.
		setToggleButtonState();
		setToggleButtonClickListener();
		
		adjustUI();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the Foursquare flow is started for a result. If data is null (for example, the user
		// backed out) or has no token extra, only a failure toast is shown.
		if (requestCode == FOURSQUARE_OAUTH_TOKEN_REQUEST){
			if (data != null && data.hasExtra("ACESS_TOKEN")){
				String token = data.getStringExtra("ACESS_TOKEN");
				// The token goes to FourSquareAuthenticateTask, whose saveCredentials sends it to
				// the server.
				FourSquareAuthenticateTask task = new FourSquareAuthenticateTask(this, token);
				task.execute();
			} else {
				Toast.makeText(this, "Failed to authenticate with Foursquare", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// Service ids: 1 = Twitter, 2 = Facebook, 3 = Foursquare
	private void setToggleButtonClickListener() {
		ImageButton twitterToggle = (ImageButton) findViewById(R.id.share_button_twitter);
		twitterToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				handleOnClick(1);
			}
		});
		twitterToggle.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				handleLongOnClick(1);
				return true;
			}
		});
		
		ImageButton facebookToggle = (ImageButton) findViewById(R.id.share_button_facebook);
		facebookToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						handleOnClick(2);
					}
		});
		facebookToggle.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				handleLongOnClick(2);
				return true;
			}
		});
		
		ImageButton foursquareToggle = (ImageButton) findViewById(R.id.share_button_foursquare);
		foursquareToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						handleOnClick(3);
					}
		});
		foursquareToggle.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				handleLongOnClick(3);
				return true;
			}
		});
	}
	
	private void setToggleButtonState() {
		ImageButton twitterToggle = (ImageButton) findViewById(R.id.share_button_twitter);
		TextView charCountTextView = (TextView) findViewById(R.id.share_character_count);
		// A toggle is drawn selected only when the service is connected and its preference is on.
		// The counter is shown only in that case for Twitter, because the length limit applies
		// only to Twitter.
		if (getApp().getCurrentUserProvider().canPostToTwitter() && 
				getApp().getPreferences().shouldPostToTwitter()){
			twitterToggle.setSelected(true);
			charCountTextView.setVisibility(View.VISIBLE);
		} else {
			twitterToggle.setSelected(false);
			charCountTextView.setVisibility(View.GONE);
		}
		// Sets the post button from the current count and the service and preference flags, right
		// after the Twitter state is drawn.
		managePostButtonState();
		
		ImageButton facebookToggle = (ImageButton) findViewById(R.id.share_button_facebook);
		if (getApp().getCurrentUserProvider().canPostToFacebook() && 
				getApp().getPreferences().shouldPostToFacebook()){
			facebookToggle.setSelected(true);
		} else {
			facebookToggle.setSelected(false);
		}
		
		ImageButton foursquareToggle = (ImageButton) findViewById(R.id.share_button_foursquare);
		if (getApp().getCurrentUserProvider().canPostToFoursquare() && 
				getApp().getPreferences().shouldPostToFoursquare()){
			foursquareToggle.setSelected(true);
		} else {
			foursquareToggle.setSelected(false);
		}
	}

	@Override
	protected void refresh(final boolean hardRefresh) {
		// NO OP	
	}
	
	/**
	 * Acts only on a connected service. The positive-button listener is registered with DialogUtil
	 * before the dialog is shown, so confirming disconnects this service id.
	 */
	private void handleLongOnClick(int serviceId){
		if (isConnected(serviceId)){
			DialogUtil.setOnPositiveButtonListener(new DisconnectClickListener(serviceId));
			showDialog(DialogUtil.DIALOG_DISCONNECT_SERVICE);
		}
	}
	
	/**
	 * If the service is not connected, a tap starts its connection flow. If it is connected, the
	 * tap flips the post preference based on whether the button is currently drawn selected. Ids
	 * other than 1 to 3 do nothing.
	 */
	public void handleOnClick(int serviceId){
		if (!isConnected(serviceId)){
			switch (serviceId){
				case 1:
					connectTwitter();
					break;
				case 2:
					connectFacebook();
					break;
				case 3:
					connectFoursquare();
					break;
				default:
					break;
			}
		} else {
			ImageButton textView = null;
			
			switch (serviceId){
				case 1:
					textView = (ImageButton) findViewById(R.id.share_button_twitter);
					break;
				case 2:
					textView = (ImageButton) findViewById(R.id.share_button_facebook);
					break;
				case 3:
					textView = (ImageButton) findViewById(R.id.share_button_foursquare);
					break;
				default:
					break;
			}
			
			// The selected state mirrors the preference as last drawn by setToggleButtonState, so
			// a selected button means posting is on and gets turned off.
			if (textView != null ){
				if (textView.isSelected())
					disablePost(textView, serviceId);
				else
					enablePost(textView, serviceId);
			}
		}
	}

	/**
	 * Checks the connection again before turning the preference on; if the service can no longer
	 * be posted to, the connection flow starts instead. Every path ends by redrawing the toggles.
	 */
	private void enablePost(ImageButton textView, int serviceId) {
		switch (serviceId){
		case 1:
			if (getApp().getCurrentUserProvider().canPostToTwitter()){
				getApp().getPreferences().setPostToTwitter(true);
			} else {
				connectTwitter();
			}
			break;
		case 2:
			if (getApp().getCurrentUserProvider().canPostToFacebook()){
				getApp().getPreferences().setPostToFacebook(true);
			} else {
				connectFacebook();
			}
			break;
		case 3:
			if (getApp().getCurrentUserProvider().canPostToFoursquare()){
				getApp().getPreferences().setPostToFoursquare(true);
			} else {
				connectFoursquare();
			}
			break;
		default:
			break;
		}
		setToggleButtonState();
	}

	/**
	 * Clears only the post preference; the service stays connected and can be turned back on with
	 * another tap.
	 */
	private void disablePost(ImageButton textView, int serviceId) {
		switch (serviceId){
		case 1:
			getApp().getPreferences().setPostToTwitter(false);
			break;
		case 2:
			getApp().getPreferences().setPostToFacebook(false);
			break;
		case 3:
			getApp().getPreferences().setPostToFoursquare(false);
			break;
		default:
			break;
		}
		setToggleButtonState();
	}

	/**
	 * A service counts as connected exactly when the current user provider says it can be posted
	 * to; unknown ids are never connected.
	 */
	private boolean isConnected(int serviceId) {
		boolean isConnected = false;
		switch (serviceId){
		case 1:
			isConnected = getApp().getCurrentUserProvider().canPostToTwitter();
			break;
		case 2:
			isConnected = getApp().getCurrentUserProvider().canPostToFacebook();
			break;
		case 3:
			isConnected = getApp().getCurrentUserProvider().canPostToFoursquare();
			break;
		default:
			isConnected = false;
		}
		return isConnected;
	}
	
	/**
	 * The OAuth screen's result comes back to onActivityResult under
	 * FOURSQUARE_OAUTH_TOKEN_REQUEST.
	 */
	public void connectFoursquare(){
		Intent newIntent = new Intent(this, FoursquareOAuthWebActivity.class);
		startActivityForResult(newIntent, FOURSQUARE_OAUTH_TOKEN_REQUEST);
	}
	
	/**
	 * Started without a result, so the toggles pick up a new Twitter connection when onResume
	 * calls setToggleButtonState again.
	 */
	public void connectTwitter(){
		Intent newIntent = new Intent(this, ThirdPartyAuthActivity.class);
		newIntent.putExtra("THIRD_PARTY_AUTH_TYPE", 1);
		startActivity(newIntent);
	}
	
	public void connectFacebook(){
		// On success the Facebook access token is sent to the current user's URL plus
		// SET_SERVICE_CREDENTIALS. Both kinds of error show the Facebook error dialog, and a
		// cancel changes nothing.
		facebook.authorize(this, Constants.FACEBOOK_APP_PERMISSIONS,
				new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						String token = values.getString("access_token");
						FacebookSetCredentialsThirdPartyOptionsTask task = new FacebookSetCredentialsThirdPartyOptionsTask(
								ShareActivity.this,
								getApp().getCurrentUserProvider().getUrl() + ShareActivity.SET_SERVICE_CREDENTIALS, 
								token);
						task.execute();
					}

					@Override
					public void onFacebookError(FacebookError e) {
						showDialog(DialogUtil.DIALOG_ERROR_FACEBOOK);
					}

					@Override
					public void onError(DialogError e) {
						showDialog(DialogUtil.DIALOG_ERROR_FACEBOOK);
					}

					@Override
					public void onCancel() {
					}
				});
	}
	
	private void bindCharacterCount(EditText editText, TextView charCountTextView) {
		// The count is the characters left. For example, 20 typed characters give 108 - 20 = 88,
		// and 120 give -12, which disables posting while Twitter is on.
		int newCount = getInitialLength() - editText.getText().length();
	    
    	// The view and post button are updated only when the count actually changes, so repeated
    	// calls with the same text do nothing.
    	if(currentCount != newCount) {
    		currentCount = newCount;
    		charCountTextView.setText(String.valueOf(currentCount));
    		managePostButtonState();
    	}
	}

	private int getInitialLength() {
		return TWITTER_LENGTH - EXTRA_CHARACTERS;
	}

	/**
	 * The button is disabled when no service is selected, or when Twitter posting is on and the
	 * count is below zero; otherwise it is enabled.
	 */
	private void managePostButtonState() {
		Button postButton = (Button) findViewById(R.id.share_post_button);
		if (!areShareServicesSelected()){
			postButton.setEnabled(false);
		} else if (getApp().getCurrentUserProvider().canPostToTwitter() && 
				getApp().getPreferences().shouldPostToTwitter() &&
				currentCount < 0 ){
			postButton.setEnabled(false);
		} else {
			postButton.setEnabled(true);
		}
	}
	
	protected abstract void adjustUI();
	
	protected abstract void doPost(BasicNameValuePair[] params);
	
	protected abstract boolean areShareServicesSelected();
	
	protected abstract String getSelectedServices();

	/**
	 * The comment parameter is left out when the text is null or empty. Services, lat and lng are
	 * always sent, with the coordinates taken as strings from the app.
	 */
	private BasicNameValuePair[] getValuePairs(String comment, String services) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		if (!StringUtil.isNullOrEmpty(comment))
			params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("services", services));
		params.add(new BasicNameValuePair("lat", getApp().currentLatitudeAsString()));
		params.add(new BasicNameValuePair("lng", getApp().currentLongitudeAsString()));
		return params.toArray(new BasicNameValuePair[params.size()]);
		
	}
	
	/**
	 * Sends the share as a POST that ignores the cache. All instances share one static option map
	 * that overrides the API version to "2".
	 */
	static class PostShareToEvnofenTask extends HttpTask<ShareActivity, Void> {

		static HashMap<String,String> taskOptions = new HashMap<String,String>();
		
		static {
			taskOptions.put("OPTION_OVERRIDE_API_VERSION", "2");
		}
		
		public PostShareToEvnofenTask(ShareActivity activityHolder, String url, NameValuePair[] params) {
			super(activityHolder, HttpMethodType.POST, url, params, CacheStrategy.IGNORE_CACHE_STRATEGY, taskOptions);
		}

		@Override
		public Void processJson(JSONObject response) {
			return null;
		}

		@Override
		public void handleSuccess(final ApiResponse<Void> result) {
			// On success the activity finishes and a toast is shown through the app. Otherwise the
			// error title and message are stored in DialogUtil before the custom alert is shown,
			// because the dialog reads them from there.
			if (result.isSuccess()) {
				activity.getActivity().finish();
				Toast.makeText(getApp(), "Share successful", Toast.LENGTH_LONG).show();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("title", "Error");
				bundle.putString("message", "Failed to share - try again!");
				DialogUtil.setCustomDialogBundle(bundle);
				if (activity != null) {
					activity.getActivity().showDialog(DialogUtil.DIALOG_CUSTOM_ALERT);
				}
			}
		}

		@Override
		public void handleError(int statusCode, JSONObject response) {
			super.handleError(statusCode, response);
			Log.d(LOG_TAG, "Error: " + statusCode + " " + (response != null ? response.toString() : "N/A") );
		}
		
		@Override
		protected void handlePreExecuteUI() {
			super.handlePreExecuteUI();
			// Shows the loading dialog before the request; handlePostExecuteUI dismisses it
			// afterward.
			activity.getActivity().showDialog(DialogUtil.DIALOG_LOADING);
		}
		
		@Override
		protected void handlePostExecuteUI() {
			super.handlePostExecuteUI();
			activity.getActivity().dismissDialog(DialogUtil.DIALOG_LOADING);
		}
		
	}

	/**
	 * Holds the Foursquare token from the OAuth screen. doInBackground does no work itself, and
	 * saveCredentials posts the token to the server through FoursquareSetCredentialsTask.
	 */
	private static class FourSquareAuthenticateTask extends ThirdPartyAuthenticateTask {

		private String accessToken;
		
		public FourSquareAuthenticateTask(
				TaskAwareActivity<ShareActivity> shareActivityTaskAwareActivity,
				String token) {
			super(shareActivityTaskAwareActivity);
			accessToken = token;
		}

		@Override
		public void saveCredentials() {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("service", "foursquare"));
			params.add(new BasicNameValuePair("token", accessToken));
			// Sends service=foursquare and the token to the current user's URL plus
			// SET_SERVICE_CREDENTIALS.
			FoursquareSetCredentialsTask task = new FoursquareSetCredentialsTask((TaskAwareActivity) activity, activity.getApp().getCurrentUserProvider().getUrl() + SET_SERVICE_CREDENTIALS,  params.toArray(new BasicNameValuePair[params.size()]));
			task.execute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
	}
	
	private static class FoursquareSetCredentialsTask extends SetCredentialsTask<ShareActivity> {

		public FoursquareSetCredentialsTask(
				TaskAwareActivity<ShareActivity> activity, String url,
				NameValuePair[] params) {
			super(activity, url, params);
		}

		/**
		 * Marks Foursquare as connected and turns its preference on, so the toggle is drawn
		 * selected when setToggleButtonState runs after refreshMe.
		 */
		@Override
		public void handleSuccess(final ApiResponse<Void> result) {
			app.getCurrentUserProvider().setCanPostToFoursquare(true);
			app.getPreferences().setPostToFoursquare(true);
			
			Toast.makeText(app, app.getString(R.string.authenticated_with_foursquare), Toast.LENGTH_LONG).show();
			app.refreshMe();
			activity.getActivity().setToggleButtonState();
		}
		
	}
	
	/**
	 * Keeps its own reference to the activity so doActivityAction can redraw the toggles after the
	 * Facebook credentials are saved.
	 */
	private static class FacebookSetCredentialsThirdPartyOptionsTask extends
			FacebookSetCredentialsTask<ShareActivity> {

		ShareActivity activity;
		
		public FacebookSetCredentialsThirdPartyOptionsTask(
				ShareActivity activityHolder, String url, String token) {
			super(activityHolder, url, token);
			this.activity = activityHolder;
		}
		
		@Override
		protected void doActivityAction(){
			activity.setToggleButtonState();
		}
		
	}
	
	/**
	 * Clears one service's credentials through the set_service_credentials URL. On success it
	 * turns off that service's can-post flag; an unknown id changes no flag but still refreshes
	 * and redraws.
	 */
	private static class ClearShareOptionCredentialsTask extends ClearCredentialsTask<ShareActivity> {

		private ShareActivity activity;
		private final int service;

		public ClearShareOptionCredentialsTask(
				TaskAwareActivity<ShareActivity> activityHolder, int service) {
			super(activityHolder, activityHolder.getApp().getCurrentUserProvider().getUrl() + SET_SERVICE_CREDENTIALS, service);
			this.service = service;
			this.activity = activityHolder.getActivity();
		}

		@Override
		public Void processJson(JSONObject response) {
			return null;
		}

		@Override
		public void handleSuccess(final ApiResponse<Void> result) {
			switch (service){
			case 1:
				app.getCurrentUserProvider().setCanPostToTwitter(false);
				break;
			case 2:
				app.getCurrentUserProvider().setCanPostToFacebook(false);
				break;
			case 3:
				app.getCurrentUserProvider().setCanPostToFoursquare(false);
				break;
			}
			app.refreshMe();
			activity.setToggleButtonState();
		}

		@Override
		protected void handlePreExecuteUI() {
			// Shows the disconnecting dialog for the request; handlePostExecuteUI removes it
			// afterward.
			activity.getActivity().showDialog(DialogUtil.DISCONNECTING);
		}

		@Override
		protected void handlePostExecuteUI() {
			activity.getActivity().removeDialog(DialogUtil.DISCONNECTING);
		}
	}
	
	/**
	 * A non-static inner class, so it can pass ShareActivity.this to the disconnect task when the
	 * dialog is confirmed.
	 */
	private class DisconnectClickListener implements DialogInterface.OnClickListener {
		private int service;

		private DisconnectClickListener(int serviceId) {
			this.service = serviceId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new ClearShareOptionCredentialsTask(ShareActivity.this, service).execute();
		}
	}

}
