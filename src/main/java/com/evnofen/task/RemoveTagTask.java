package com.evnofen.task;

import android.app.Activity;

import com.evnofen.R;
import com.evnofen.activity.WhoAreYouWithActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Story;
import com.evnofen.model.User;
import com.evnofen.service.StoryHelper;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Removes a tag from the story
 */
public class RemoveTagTask extends HttpTask<WhoAreYouWithActivity,Story> {

	private final Story story;

	static HashMap optionMap = new HashMap();
	static {
		optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
	}

	public RemoveTagTask(WhoAreYouWithActivity context, String storyUrl, User user, Story story) {
		// The user's url is appended to the story url, so storyUrl must be in a form that accepts
		// that suffix.
		super(context, HttpMethodType.DELETE, storyUrl + user.getUrl(), null, CacheStrategy.IGNORE_CACHE_STRATEGY, optionMap);
		this.story = story;
	}

	@Override
	public Story processJson(JSONObject json) {
		return Story.fromJSON(json.optJSONObject("story"));
	}

	@Override
	public void handleSuccess(ApiResponse<Story> result) {
		// Drops the dialog listeners before the activity may finish, so they cannot fire against a
		// finished screen.
		DialogUtil.removeOnCancelListener();
		DialogUtil.removeOnPositiveButtonListener();

		if (result.getProcessedResponse() != null){
			// Success! update story with new info from evnofen
			StoryHelper.addOrUpdateStory(getApp(), result.getProcessedResponse());
		}else if (result.getProcessedResponse() == null){
			// no story came back, so remove it locally
			StoryHelper.removeStories(getApp(), createSingleItemList(story));
		}

		// clean up user preferences if this story has something in the preferences
		String storyId = getApp().getPreferences().getParticipatingInStoryId();
		// Participation is cleared only when it points at this story; an epoch time of 0 marks it
		// as unset.
		if (storyId != null && storyId.equals(story.getUrl())){
			getApp().getPreferences().setParticipatingInStoryId(null);
			getApp().getPreferences().setParticipatingInStoryTime(new Date(0));					
		}

		if (activity != null){
			activity.getActivity().setResult(Activity.RESULT_OK);
			activity.getActivity().finish();
		}
	}

	// wraps a single story into a list for use with removeStories
	private ArrayList<Story> createSingleItemList(Story story) {
		ArrayList<Story> singleList = new ArrayList<Story>();
		singleList.add(story);
		return singleList;
	}

	@Override
	protected void handlePreExecuteUI(){
		super.handlePreExecuteUI();
		// disable the removal line
		activity.getActivity().findViewById(R.id.row_who_are_you_with_remove).setEnabled(false);
		// Dialog 16 is shown for the whole request and removed in handlePostExecuteUI.
		activity.getActivity().showDialog(DialogUtil.DIALOG_UPDATING);
	}

	@Override
	protected void handlePostExecuteUI(){
		super.handlePostExecuteUI();
		// enable the removal line
		activity.getActivity().findViewById(R.id.row_who_are_you_with_remove).setEnabled(true);
		// removeDialog, not dismissDialog, so the dialog is rebuilt fresh the next time it is
		// shown.
		activity.getActivity().removeDialog(DialogUtil.DIALOG_UPDATING);
	}
}
