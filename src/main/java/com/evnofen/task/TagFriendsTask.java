/*
 * Posts the chosen friends as form pairs to a story URL with the API version forced to 2, then
 * stores the returned story. While it runs, the next button and the add row are disabled and an
 * updating dialog is shown. Afterward they are re-enabled and the dialog is dismissed. On success
 * the activity is either finished with RESULT_OK or rebound, depending on finishActivity.
 */
package com.evnofen.task;

import android.app.Activity;

import com.evnofen.R;
import com.evnofen.activity.WhoAreYouWithActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Story;
import com.evnofen.model.TaggableFriend;
import com.evnofen.service.StoryHelper;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Tags Friends on a story
 */
public class TagFriendsTask extends HttpTask<WhoAreYouWithActivity,Story> {

	/**
	 * True finishes the activity on success; false only calls bind so the screen can show the new
	 * tags.
	 */
	private final boolean finishActivity;

	/**
	 * Passed as the task options; the override key asks for API version 2.
	 */
	static HashMap optionMap = new HashMap();
	static {
		optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
	}

	public TagFriendsTask(WhoAreYouWithActivity context, String url, ArrayList<TaggableFriend> friends, boolean finishActivity) {
		// formatPairs must be static because it runs inside the super call, before the instance
		// exists.
		super(context, HttpMethodType.POST, url, formatPairs(friends), CacheStrategy.IGNORE_CACHE_STRATEGY, optionMap);
		this.finishActivity = finishActivity;
	}

	// formats the given list of taggable friends into an array of namevaluepairs
	private static NameValuePair[] formatPairs(ArrayList<TaggableFriend> taggedFriends) {
		// StoryHelper fills this list in place; toArray with a correctly sized array returns that
		// same array.
		ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
		StoryHelper.formatFriendsPairs(pairList, taggedFriends);
		return pairList.toArray(new NameValuePair[pairList.size()]);
	}

	@Override
	public Story processJson(JSONObject json) {
		// Yields null when the response has no "story" object, which handleSuccess tolerates.
		return Story.fromJSON(json.optJSONObject("story"));
	}

	@Override
	public void handleSuccess(ApiResponse<Story> result) {
		// With a null story nothing is stored, but the activity is still finished or rebound
		// below.
		if (result.getProcessedResponse() != null){
			// Success! update story with new info from evnofen
			StoryHelper.addOrUpdateStory(getApp(), result.getProcessedResponse());
		}

		// Both branches check for a missing activity, so a success after the activity is gone only
		// updates the stored story.
		if (activity != null && finishActivity){
			activity.getActivity().setResult(Activity.RESULT_OK);
			activity.getActivity().finish();
		}else if (activity != null){
			// Rebinds the still-open activity.
			activity.getActivity().bind();
		}
	}

	@Override
	protected void handlePreExecuteUI(){
		// disable 'next' and 'add' lines
		activity.getActivity().findViewById(R.id.bl_add_friends_button_next).setEnabled(false);
		// Disabling these controls blocks further tagging while this request runs.
		activity.getActivity().findViewById(R.id.row_who_are_you_with_add).setEnabled(false);
		activity.getActivity().showDialog(DialogUtil.DIALOG_UPDATING);
		// The base class runs after these UI changes here, while the post-execute hook calls it
		// last too, so this task's own UI work always comes first.
		super.handlePreExecuteUI();
	}

	@Override
	protected void handlePostExecuteUI(){
		// enable 'next' and 'add' lines
		activity.getActivity().findViewById(R.id.bl_add_friends_button_next).setEnabled(true);
		activity.getActivity().findViewById(R.id.row_who_are_you_with_add).setEnabled(true);
		// Pairs with showDialog in handlePreExecuteUI; the buttons are re-enabled whether or not
		// the request succeeded.
		activity.getActivity().dismissDialog(DialogUtil.DIALOG_UPDATING);
		// The base post-execute work runs only after the controls are re-enabled and the dialog is
		// gone.
		super.handlePostExecuteUI();
	}

}
