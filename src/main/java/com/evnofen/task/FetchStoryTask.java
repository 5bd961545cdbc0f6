package com.evnofen.task;

import com.evnofen.activity.ListingActivity;
import com.evnofen.activity.StoryDetailActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Story;
import com.evnofen.provider.StoryProvider;
import com.evnofen.service.StoryHelper;
import com.evnofen.util.HttpMethodType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FetchStoryTask extends ListingTask<StoryDetailActivity, Story> {

  static HashMap optionMap;

  static {
    optionMap = new HashMap();
    optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
  }

  public FetchStoryTask(ListingActivity<StoryDetailActivity> acc, String url, CacheStrategy cacheStrategy) {
    super(acc, HttpMethodType.GET, url, null, cacheStrategy, optionMap);
  }

  @Override
  protected Story processListJson(JSONObject response) {
    return Story.fromJSON(response.optJSONObject("story"));
  }

  /**
   * Saves story to the database and removes it if appropriate.
   */
  @Override
  public void handleSuccess(ApiResponse<Story> response) {
    super.handleSuccess(response);
    // The database is synced before the activity reacts, so a deleted story is removed from
    // storage even when the screen closes.
    if (response.getProcessedResponse() != null && activity != null) {
      Story story = response.getProcessedResponse();
      syncToDb(story);
      // Uses the same test as syncToDb; the two must stay in step.
      if (story.isDeleted() || story.getUsers().size() == 0) {
        // We need to flush this one
        activity.getActivity().finish();
      } else {
        activity.getActivity().bind(story);
      }
    }
  }

  /**
   * Stores a story alone in the database.
   *
   * @param story
   */
  private void syncToDb(Story story) {
    // Sized for one because the provider and helper take lists.
    ArrayList<Story> storyList = new ArrayList<Story>(1);
    storyList.add(story);
    // Deleted stories and stories without users are removed instead of added.
    if (story.isDeleted() || story.getUsers().size() == 0) {
      StoryHelper.removeStories(app, storyList);
    } else {
      StoryProvider.getInstance(app).add(storyList);
    }
  }
}
