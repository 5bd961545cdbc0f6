/*
 * Shares a story. The left image is hidden, the story is looked up by the STORY_ID extra on every
 * resume, and the share is posted to the story's URL plus "/share".
 */
package com.evnofen.activity;

import android.view.View;

import com.evnofen.R;
import com.evnofen.model.Story;
import com.evnofen.provider.StoryProvider;

import org.apache.http.message.BasicNameValuePair;

public class StoryShareActivity extends ShareActivity {

	private Story story;
	@Override
	protected void adjustUI() {
		// hide the left image container
		findViewById(R.id.share_left_image_container).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// doPost reads this field, so a post can only go out after at least one resume has loaded
		// the story.
		story = StoryProvider.getInstance(getApp()).getStory(getIntent().getExtras().getString("STORY_ID"));
	}
	
	@Override
	protected void doPost(final BasicNameValuePair[] valuePairs) {
		new PostShareToEvnofenTask(this, story.getUrl()+"/share", valuePairs).execute();
	}
	
	@Override
	protected String getSelectedServices() {
		// Builds a comma-separated list with no trailing comma. For example, Twitter and
		// Foursquare on gives "twitter,foursquare"; nothing on gives an empty string.
		String services = "";
		if(getApp().getPreferences().shouldPostToTwitter()) {
			services += "twitter";
		}
		if (getApp().getPreferences().shouldPostToFacebook()) {
			if (services.length() > 0) services += ",";
			services += "facebook";
		}
		if (getApp().getPreferences().shouldPostToFoursquare()) {
			if (services.length() > 0) services += ",";
			services += "foursquare";
		}
		return services;
	}
	
	@Override
	protected boolean areShareServicesSelected() {
		return (getApp().getPreferences().shouldPostToTwitter() || getApp().getPreferences().shouldPostToFacebook() || getApp().getPreferences().shouldPostToFoursquare());		
	}
}
