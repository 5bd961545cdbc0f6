/*
 * Posts a new story for a spot, with the tagged friends, to "/stories" under API version 2 without
 * caching, from WhoAreYouWithActivity. On success it stores the story through StoryHelper,
 * broadcasts its URL, and records it with the current time as the story the user is taking part
 * in. It also marks the story's spot as visited, then returns the story URL to the calling
 * activity and finishes it. While the request runs, the next button is disabled and a creating
 * dialog is shown.
 */
package com.evnofen.task;

import android.app.Activity;
import android.content.Intent;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.activity.StoryDetailActivity;
import com.evnofen.activity.WhoAreYouWithActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Spot;
import com.evnofen.model.Story;
import com.evnofen.model.StoryResponse;
import com.evnofen.model.TaggableFriend;
import com.evnofen.provider.VisitedSpotsProvider;
import com.evnofen.service.StoryHelper;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateStoryTask extends HttpTask<WhoAreYouWithActivity, StoryResponse> {

	/**
	 * Shared by all instances and filled once, so every story request carries the API version
	 * override.
	 */
	static HashMap optionMap = new HashMap();
	static {
		optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
	}

	public CreateStoryTask(WhoAreYouWithActivity activity, Spot spot, ArrayList<TaggableFriend> finalFriends) {
		super(activity, HttpMethodType.POST, "/stories", formatPairsForCreateStory(spot, finalFriends), CacheStrategy.IGNORE_CACHE_STRATEGY, optionMap);
	}

	@Override
	public StoryResponse processJson(JSONObject jsonResult) {
		return StoryResponse.fromJSON(jsonResult);
	}

	@Override
	public void handleSuccess(ApiResponse<StoryResponse> result) {
		if (result.getProcessedResponse() != null) {
			// The story and its spot must be non-null here, since their URLs are read without
			// checks.
			Story story = result.getProcessedResponse().getStory();
			StoryHelper.addOrUpdateStory(getApp(), story);
			// The broadcast and the result intent below both carry the story URL under the
			// "STORY_ID" key.
			getApp().sendBroadcast(new Intent(StoryHelper.BROADCAST_EVENT_STORY_CREATED).putExtra("STORY_ID", story.getUrl()));
			noteLatestStory(getApp(), story.getUrl());
			// Adds a single URL to the same provider that the visited-spots sync fills in bulk.
			VisitedSpotsProvider.getInstance(getApp()).addSingle(story.getSpot().getUrl());
			if (activity != null) {
				// hand the new story back to the calling activity as the result
				Intent intent = new Intent(getApp(), StoryDetailActivity.class);
				intent.putExtra("STORY_ID", story.getUrl());
				activity.getActivity().setResult(Activity.RESULT_OK, intent);
				activity.getActivity().finish();
			}
		}
	}

	@Override
	protected void handlePostExecuteUI() {
		super.handlePostExecuteUI();
		// Undoes handlePreExecuteUI; dismissDialog expects the creating dialog to have been shown
		// first.
		activity.getActivity().findViewById(R.id.bl_add_friends_button_next).setEnabled(true);
		activity.getActivity().dismissDialog(DialogUtil.DIALOG_CREATING_STORY);
	}
	@Override
	protected void handlePreExecuteUI() {
		super.handlePreExecuteUI();
		activity.getActivity().findViewById(R.id.bl_add_friends_button_next).setEnabled(false);
		activity.getActivity().showDialog(DialogUtil.DIALOG_CREATING_STORY);
	}


	private static NameValuePair[] formatPairsForCreateStory(Spot spot, ArrayList<TaggableFriend> friends) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("spot_url", spot.getUrl()));
		// The spot URL goes first, and StoryHelper then appends the friends' pairs to the same
		// list.
		StoryHelper.formatFriendsPairs(pairs, friends);
		return pairs.toArray(new NameValuePair[pairs.size()]);
	}
	
	private static void noteLatestStory(EvnofenApp evnofenApp, String url) {
		// Both preferences are written together so the stored story id and its time stay paired.
		evnofenApp.getPreferences().setParticipatingInStoryId(url);
		evnofenApp.getPreferences().setParticipatingInStoryTime(new Date());
	}
}
