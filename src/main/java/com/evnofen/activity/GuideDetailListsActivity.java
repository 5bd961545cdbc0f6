/*
 * Shows the lists tab for a guide. A tapped row opens ListActivity with that list. After creation
 * it fetches the lists at the guide's URL plus "/lists", sending the current coordinates, and on
 * success passes the parsed lists to the adapter. Subclasses can override the layout and the base
 * URL.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.GuideDetailAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Coordinates;
import com.evnofen.model.ListModel;
import com.evnofen.task.ListingTask;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Handles the activity to display the "Guides" -> "Lists" sub-menu
 */
public class GuideDetailListsActivity extends GuideDetailActivity<GuideDetailListsActivity> {
    public static final String URL_LISTS_SUFFIX = "/lists";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before doBindingsForView, which looks up views by id.
        setContentView(getGuideListDetailLayout());
        ListView listView = doBindingsForView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped item is cast to ListModel and passed to ListActivity as the "LIST"
                // extra.
                ListModel list = (ListModel) adapterView.getItemAtPosition(i);

                Intent intent = new Intent(GuideDetailListsActivity.this, ListActivity.class);
                intent.putExtra("LIST", list);

                startActivity(intent);
            }
        });
    }

    protected int getGuideListDetailLayout() { return R.layout.layout_guide_detail; }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set selectedGuide, which getBaseListsUrl needs.
        refresh(false);
    }

    @Override
    protected void refresh(boolean hardRefresh) {
        new FetchGuideListsTask(this, getBaseListsUrl(), CacheStrategy.isHardRefresh(hardRefresh)).execute();
    }

    /**
     * For example, a guide URL of "/guides/abc" gives "/guides/abc/lists".
     */
    protected String getBaseListsUrl() { return selectedGuide.getUrl() + URL_LISTS_SUFFIX; }

    /**
     * Hands the fetched lists to the adapter's addLists.
     */
    private void insertListsResults(List<ListModel> lists) {
        ListView listView = (ListView) findViewById(R.id.list_view);
        ((GuideDetailAdapter) listView.getAdapter()).addLists(lists);
    }

    /**
     * Empty, so loadMore clears firstPage but fetches nothing.
     */
    @Override
    protected void loadMoreItems() {
    }

    @Override
    protected int getGuideDetailState() {
        return R.id.guide_detail_button_lists;
    }

    private static class FetchGuideListsTask extends ListingTask<GuideDetailListsActivity, List<ListModel>> {
        /**
         * A static map shared by all instances, setting the API version override option to "2".
         */
        static HashMap optionMap = new HashMap();

        static {
            optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
        }

        public FetchGuideListsTask(GuideDetailListsActivity activity, String baseListUrl, CacheStrategy cacheStrategy) {
            super(activity, HttpMethodType.GET, baseListUrl,
                    constructParameters(activity.getActivity().getApp().getCurrentCoordinates().getValue()),
                    cacheStrategy,
                    optionMap);
        }

        /**
         * Sends unrounded coordinates through String.valueOf, so a latitude of 40.7128 is sent as
         * "40.7128".
         */
        private static NameValuePair[] constructParameters(Coordinates currentCoordinates) {
            List<NameValuePair> extraParams = new ArrayList<NameValuePair>();
            extraParams.add(new BasicNameValuePair("lat", String.valueOf(currentCoordinates.getLatitude())));
            extraParams.add(new BasicNameValuePair("lng", String.valueOf(currentCoordinates.getLongitude())));
            return extraParams.toArray(new NameValuePair[extraParams.size()]);
        }

        @Override
        protected List<ListModel> processListJson(JSONObject json) {
            // Each object in the "lists" array becomes a ListModel through ListModel.fromJSON.
            return JSONUtil.optArray(json.optJSONArray("lists"), new JSONUtil.LambdaJson<ListModel>() {
                @Override
                public ListModel getObject(JSONObject jsonObject) {
                    return ListModel.fromJSON(jsonObject);
                }
            });
        }

        @Override
        public void handleSuccess(ApiResponse<List<ListModel>> response) {
            // The superclass handling runs first. Then the activity and response are checked for
            // null before the lists are inserted.
            super.handleSuccess(response);
            if(activity != null && response != null) {
                GuideDetailListsActivity guideDetailActivity = activity.getActivity();
                guideDetailActivity.insertListsResults(response.getProcessedResponse());
            }
        }

    }
}
