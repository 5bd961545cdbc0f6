/*
 * Sends a follow or unfollow request, with the method and URL chosen by the caller and the cache
 * ignored, and disables the follow button while it runs. The base class calls the post-execute
 * hook after the request or on cancel, and that hook re-enables the button. After the inherited
 * success handling it starts TaggableFriendSyncService with the HardRefresh extra set to true.
 */
package com.evnofen.task;

import android.content.Intent;

import com.evnofen.R;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.activity.UserActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.User;
import com.evnofen.service.sync.TaggableFriendSyncService;
import com.evnofen.util.HttpMethodType;

public class FollowUnfollowTask extends ModifyUserStateTask {

  public FollowUnfollowTask(TaskAwareActivity<UserActivity> userActivityTaskAwareActivity, HttpMethodType httpMethodType, String url) {
    super(userActivityTaskAwareActivity, httpMethodType, url, null, CacheStrategy.IGNORE_CACHE_STRATEGY);
  }

  @Override
  protected void handlePreExecuteUI() {
    super.handlePreExecuteUI();
    activity.getActivity().findViewById(R.id.layout_user_detail_button_follow).setEnabled(false);
  }

  @Override
  protected void handlePostExecuteUI() {
    super.handlePostExecuteUI();
    activity.getActivity().findViewById(R.id.layout_user_detail_button_follow).setEnabled(true);
  }

  @Override
  public void handleSuccess(ApiResponse<User> response) {
    super.handleSuccess(response);
    // Force a hard refresh of the taggable friends
    Intent intent = new Intent(app,TaggableFriendSyncService.class);
    intent.putExtra("HardRefresh", true);
    app.startService(intent);
  }


}
