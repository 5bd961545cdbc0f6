/*
 * Parses the "user" object of the response into a CurrentUser, stores it together with the raw
 * body through the current-user provider, and restarts the activity. The request ignores the cache
 * and carries a static option map, shared by every instance, that overrides the API version to 2.
 */
package com.evnofen.task;

import android.util.Log;

import com.evnofen.activity.EvnofenActivity;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.CurrentUser;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Refreshes currentUser from /users/me.  Note it only calls setCurrentUserFromApi.
 *
 * A busy dialog is shown in handlePre and dismissed in handlePost UI.
 *
 */
public class FetchMeTask<T extends EvnofenActivity> extends HttpTask<T, CurrentUser> {
  static HashMap optionMap;

  static {
    optionMap = new HashMap();
    optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
  }

  public FetchMeTask(TaskAwareActivity<T> activity) {
    super(activity, HttpMethodType.GET, "/users/me", null, CacheStrategy.IGNORE_CACHE_STRATEGY, optionMap);
  }
  public static final String LOG_TAG = "FetchMeTask";

  @Override
  public CurrentUser processJson(JSONObject response) {
    return new CurrentUser(response.optJSONObject("user"));
  }

  @Override
  public void handleSuccess(ApiResponse<CurrentUser> response) {
    if (response.getProcessedResponse() != null) {
      try {
        // A failure while storing the user is only logged; the activity is still restarted
        // whenever a parsed user was returned.
        app.getCurrentUserProvider().setCurrentUserFromApi(response.getProcessedResponse(), response.getResponseBody(), app);
      } catch (Exception e) {
        Log.e(LOG_TAG, "Unable to set /users/me", e);
      }
      if (activity != null) {
        activity.getActivity().restartActivity();
      }
    }
  }

  @Override
  protected void handlePostExecuteUI() {
    activity.getActivity().dismissDialog(DialogUtil.DIALOG_LOGGING_IN);
  }
  
  @Override
  protected void handlePreExecuteUI() {
    activity.getActivity().showDialog(DialogUtil.DIALOG_LOGGING_IN);
  }
}
