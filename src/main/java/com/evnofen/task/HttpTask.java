/*
 * Base for tasks that call the API and parse a JSON reply. The shorter constructors chain to the
 * six-argument one and fill in GET, DEFAULT_CACHE_STRATEGY and null options where these are left
 * out. doInBackground hands the whole task to HttpTaskCommon, which can read the path, pairs,
 * method, cache strategy and options through the getters. onPostExecute passes the response to
 * HttpTaskCommon after the base cleanup. Subclasses supply processJson and handleSuccess and may
 * override the no-op hooks and the error handlers.
 */
package com.evnofen.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class HttpTask<T extends Activity, V> extends
              EvnofenAsyncTask<T, Object, String, ApiResponse<V>> implements HttpTaskInterface<V> {
  private static final String LOG_TAG = "HttpTask";
  public final CacheStrategy cacheStrategy;
  public final NameValuePair[] pairs;
  public String path;
  public final HttpMethodType httpMethodType;
  public final Map options;
  public HttpTask(TaskAwareActivity<T> activity, String path, NameValuePair... pairs) {
    this(activity, HttpMethodType.GET, path, pairs);
  }

  public HttpTask(TaskAwareActivity<T> activity, String path, NameValuePair[] pairs, CacheStrategy cacheStrategy) {
    this(activity, HttpMethodType.GET, path, pairs, cacheStrategy);
  }

  public HttpTask(TaskAwareActivity<T> activity, HttpMethodType httpMethodType, String path, NameValuePair[] pairs) {
    this(activity, httpMethodType, path, pairs, CacheStrategy.DEFAULT_CACHE_STRATEGY);
  }

  public HttpTask(TaskAwareActivity<T> activity, HttpMethodType httpMethodType, String path,
                  NameValuePair[] pairs, CacheStrategy cacheStrategy) {
    this(activity, httpMethodType, path, pairs, cacheStrategy,null);
  }
  public HttpTask(TaskAwareActivity<T>  activity, HttpMethodType httpMethodType, String path, NameValuePair[] pairs, CacheStrategy cacheStrategy, Map options) {
    super(activity);
    this.cacheStrategy = cacheStrategy;
    this.httpMethodType = httpMethodType;
    this.path = path;
    this.pairs = pairs;
    this.options = options;
  }

  /**
   * Opens the response's redirect location in a browser activity; the flags start it in a new task
   * that keeps no history, stays out of recents and is cleared when the task is reset.
   */
  protected static void launchBrowserRedirect(TaskAwareActivity activity, ApiResponse response) {
      String url = response.getRedirectLocation();
      boolean noHistory = true;
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      if (noHistory) {
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY;
        flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        flags |= Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        intent.setFlags(flags);
      }
      activity.getActivity().startActivity(intent);
  }

  @Override
  protected void onPostExecute(ApiResponse<V> response) {
    // The base call comes first, so the task has already been removed from the activity and its
    // post-execute UI hook has run before the response is handed on.
    super.onPostExecute(response);
    HttpTaskCommon.onPostExecute(response, this);
  }

  @Override
  protected ApiResponse<V> doInBackground(Object... objects) {
    return HttpTaskCommon.doBackgroundTask(this);
  }

  @Override
  public void processInBackground(ApiResponse<V> toProcess) {
  }


  @Override
  public boolean expectsJson() {
    return true;
  }

  @Override
  public void handleRedirect(ApiResponse response) {
  }

  /**
   * Forbidden and not-authorized responses both end in handleError unless a subclass overrides
   * them.
   */
  public void handleForbidden(int statusCode, JSONObject response)
  {
      handleError(statusCode, response);
  }

  @Override
  public void handleError(int statusCode, JSONObject response) {
    Log.d(LOG_TAG, String.format("Handling HTTP Error: %s %s", statusCode, response == null ? "null" : response.toString()));
    Bundle params = new Bundle();
    // With no response body the default title and message are used. Otherwise the title falls back
    // to the default, and the message is taken from "message", then "detail", then the default.
    // Example: {"detail":"Gone"} gives the default title and the message Gone.
    String title = response == null ? app.getString(R.string.default_error_title) : response.optString("title", app.getString(R.string.default_error_title));
    String message =  response == null ? app.getString(R.string.default_error_message) : getErrorMessage(response);
    params.putString("title", title);
    params.putString("message", message);
    // The bundle is stored statically for the custom alert to read, so it must be set before
    // showDialog.
    DialogUtil.setCustomDialogBundle(params);
    // The bundle is set even when the activity is detached, but the dialog is shown only when one
    // is attached.
    if (activity != null) {
      activity.getActivity().showDialog(DialogUtil.DIALOG_CUSTOM_ALERT);
    }
  }

  private String getErrorMessage(JSONObject response) {
    return response.optString("message", response.optString("detail", app.getString(R.string.default_error_message)));
  }

  @Override
  public void handleNotAuthorized(int statusCode, JSONObject response) {
    handleError(statusCode, response);
  }

  public CacheStrategy getCacheStrategy() {
    return cacheStrategy;
  }

  public HttpMethodType getHttpMethodType() {
    return httpMethodType;
  }

  public abstract void handleSuccess(ApiResponse<V> response);

  public abstract V processJson(JSONObject json);

  public String getPath() {
    return path;
  }

  public NameValuePair[] getPairs() {
    return pairs;
  }

  @Override
  public String getLogTag() {
    return LOG_TAG;
  }

  @Override
  public Map getOptions() {
    return this.options;
  }

  @Override
  public EvnofenApp getApp() {
    return app;
  }
}
