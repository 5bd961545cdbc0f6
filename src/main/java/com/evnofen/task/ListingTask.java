/*
 * Base for list requests that run their background and UI steps in a fixed order. processJson
 * reads the next-page link into nextUrl, then lets the subclass parse the list. Both run on the
 * background thread before the UI callbacks. handleSuccess later passes that link to the activity
 * when it is an EvnofenPagingActivity. The UI hooks show a loading frame inside getViewGroup while
 * the request runs and hide it afterwards. Subclasses choose which container holds that frame by
 * overriding getViewGroup.
 */
package com.evnofen.task;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evnofen.R;
import com.evnofen.activity.EvnofenPagingActivity;
import com.evnofen.activity.ListingActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;

import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * A list request that also records the "next_url" paging link for EvnofenPagingActivity.
 */
public abstract class ListingTask<T extends Activity, V> extends RefreshableHttpTask<T, V> {

    /**
     * Written on the background thread in processJson and read on the UI thread in handleSuccess.
     * It keeps the value from the last reply that was parsed.
     */
    protected String nextUrl;

    public ListingTask(ListingActivity<T> activityHolder, String path, NameValuePair... params) {
        super(activityHolder, path, params);
    }

    public ListingTask(ListingActivity<T> activityHolder, String path, NameValuePair[] params, CacheStrategy cacheStrategy) {
        super(activityHolder, path, params, cacheStrategy);
    }

    public ListingTask(ListingActivity<T> activityHolder, HttpMethodType httpMethodType, String path, NameValuePair[] params) {
        super(activityHolder, httpMethodType, path, params);
    }

    public ListingTask(ListingActivity<T> activityHolder, HttpMethodType httpMethodType, String path, NameValuePair[] params, CacheStrategy cacheStrategy) {
        super(activityHolder, httpMethodType, path, params, cacheStrategy);
    }

    public ListingTask(ListingActivity<T> activityHolder, HttpMethodType httpMethodType, String path, NameValuePair[] params, CacheStrategy cacheStrategy, Map options) {
        super(activityHolder, httpMethodType, path, params, cacheStrategy, options);
    }

    @Override
    protected void handlePreExecuteUI() {
        super.handlePreExecuteUI();

        // The loading frame is shown only when the activity reports no visible results in this
        // view group, so a refresh does not cover a list that is already on screen.
        if (!((ListingActivity<? extends Activity>) this.activity).resultsVisible(getViewGroup())) {
            View view = getViewGroup().findViewById(R.id.loading_list_frame);
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handlePostExecuteUI() {
        super.handlePostExecuteUI();

        View view = getViewGroup().findViewById(R.id.loading_list_frame);
        // The frame is hidden only if it is visible, which also covers the case where the
        // pre-execute step never showed it.
        if ((view != null) && (view.getVisibility() == View.VISIBLE)) view.setVisibility(View.GONE);
    }

    protected ViewGroup getViewGroup() {
        // The result is null if the activity has no such view, and the UI hooks call findViewById
        // on it.
        return (ViewGroup) activity.getActivity().findViewById(R.id.list_view_layout);
    }

    @Override
    public V processJson(JSONObject json) {
        // The link is stored before the subclass parses, so it is set even if processListJson
        // returns null.
        nextUrl = JSONUtil.optString(json, "next_url");
        return processListJson(json);
    }

    protected abstract V processListJson(JSONObject json);

    @Override
    public void handleSuccess(ApiResponse<V> response) {
        // Only paging activities receive the link. A subclass that overrides this should call
        // super to keep paging working.
        if (activity != null && activity.getActivity() instanceof EvnofenPagingActivity) {
            ((EvnofenPagingActivity) activity.getActivity()).setNextPage(nextUrl);
        }
    }
}
