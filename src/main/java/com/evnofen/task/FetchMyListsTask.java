/*
 * Requests the current user's lists at the provider's user URL plus /lists, using the long cache
 * strategy and a static option map that overrides the API version to 2. Each element of the
 * response's "lists" array is mapped through ListModel.fromJSON. On success the lists are handed
 * to the activity before the selector dialog is shown, so the dialog can read them. A loading
 * dialog is shown while the request runs.
 */
package com.evnofen.task;

import com.evnofen.activity.SpotActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.ListModel;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the set of lists a user has. This puts the lists into the SpotActivity and shows a picker dialog.
 *
 */
public class FetchMyListsTask extends RefreshableHttpTask<SpotActivity, ArrayList<ListModel>> {
  public static final String URL_SUFFIX = "/lists";
  private static HashMap options = new HashMap();

  static {
    options.put("OPTION_OVERRIDE_API_VERSION", "2");
  }
  public FetchMyListsTask(SpotActivity activity) {
    super(activity, HttpMethodType.GET, activity.getApp().getCurrentUserProvider().getUrl() + URL_SUFFIX, null,
            CacheStrategy.LONG_CACHE_STRATEGY, options);
  }

  /**
   * Parses the lists from the response.
   */
  @Override
  public ArrayList<ListModel> processJson(JSONObject response) {
    return JSONUtil.optArray(response.optJSONArray("lists"), new JSONUtil.LambdaJson<ListModel>() {
      @Override
      public ListModel getObject(JSONObject json) {
        return ListModel.fromJSON(json);
      }
    });
  }

  @Override
  public void handleSuccess(ApiResponse<ArrayList<ListModel>> response) {
    // A null response or a detached activity skips both steps; a null processed list is still
    // passed to setListModels.
    if (response != null && activity != null) {
      activity.getActivity().setListModels(response.getProcessedResponse());
      activity.getActivity().showDialog(DialogUtil.DIALOG_CUSTOM_LIST_SELECTOR_MODAL);
    }

  }
  @Override
  protected void handlePostExecuteUI() {
    super.handlePostExecuteUI();
    activity.getActivity().dismissDialog(DialogUtil.DIALOG_LOADING);
  }

  @Override
  protected void handlePreExecuteUI() {
    super.handlePreExecuteUI();
    activity.getActivity().showDialog(DialogUtil.DIALOG_LOADING);
  }

}
