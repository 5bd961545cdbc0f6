/*
 * Shows the spots of one list, passed in as the serializable LIST extra. onCreate builds the
 * adapter from that model, and onPostCreate calls refresh(false). That starts two separate tasks:
 * one fetches the list's details and rebinds the adapter to the new model, and the other fetches
 * the first page of spots and appends them. Later pages come through loadMoreItems, which uses the
 * stored next-page url and always ignores the cache. Tapping a row that holds a Spot opens
 * SpotActivity with it.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.ListSpotAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Like;
import com.evnofen.model.ListModel;
import com.evnofen.model.Spot;
import com.evnofen.task.ListingTask;
import com.evnofen.task.RefreshableHttpTask;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;
import com.evnofen.util.ListViewUtil;
import com.evnofen.widget.LikeButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ListActivity extends EvnofenPagingActivity<ListActivity> implements
    LikeableTaskAwareActivity<ListActivity> {

  public static final String LOG_TAG = "ListActivity";

  /**
   * Starts as the model from the intent and is replaced by bind when the detail fetch succeeds, so
   * getSpotsUrl and getUrl in refresh read whichever model is current.
   */
  private ListModel list;
  private ListSpotAdapter spotsAdapter;

  public ListActivity() {
    super();
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_list_detail);

    // getExtras() is assumed non-null, with a ListModel under LIST; ListOfListsActivity puts it
    // there.
    list = (ListModel) getIntent().getExtras().getSerializable("LIST");

    spotsAdapter = new ListSpotAdapter(this, list);
    final ListView listView = (ListView) findViewById(R.id.list_view);
    listView.setAdapter(spotsAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View arg1, final int position,
          final long arg3) {
        // The adapter holds plain Objects, so only Spot items open a detail page and taps on other
        // items do nothing.
        Object spotObj = listView.getItemAtPosition(position);

        if (spotObj instanceof Spot) {
          Spot spot = (Spot) spotObj;
          Intent showSpotIntent = new Intent(ListActivity.this, SpotActivity.class);
          showSpotIntent.putExtra("SPOT", spot);

          getActivity().startActivity(showSpotIntent);
        }
      }
    });
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Runs once onCreate has set list and spotsAdapter, which refresh and both tasks' callbacks
    // use; false asks for a soft refresh.
    refresh(false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void addSpots(List<Spot> spots) {
    // Copied into a List<Object> because the adapter takes items of mixed types.
    spotsAdapter.addSpots(new ArrayList<Object>(spots));
  }

  public LikeButtonActivity getLikeButtonActivity() {
    return this;
  }

  /**
   * Looks up the like button inside the view at item index 0 of the list and returns null when
   * ListViewUtil finds no view for that index.
   */
  public LikeButton fetchLikeButton(String resouceUrl) {
    LikeButton button = null;
    ListView list = (ListView) findViewById(R.id.list_view);
    View v = ListViewUtil.getViewForItemIndex(list, 0);
    if (v != null) {
      button = (LikeButton) v.findViewById(R.id.like_button);
    }
    return button;
  }

  public void persistLikeState(String resouceUrl, Like like) {
  }

  @Override
  protected void loadMoreItems() {
    new SpotsOfListFetchTask(this, nextPage, CacheStrategy.IGNORE_CACHE_STRATEGY).execute();
  }

  @Override
  protected void refresh(boolean hardRefresh) {
    // Both fetches start here with the same cache strategy and report back independently through
    // their own handleSuccess methods.
    new SpotsOfListFetchTask(this, list.getSpotsUrl(), CacheStrategy.isHardRefresh(hardRefresh))
        .execute();
    new FetchListDetailTask(this, list.getUrl(), CacheStrategy.isHardRefresh(hardRefresh))
        .execute();
  }

  private void bind(ListModel processedResponse) {
    this.list = processedResponse;
    spotsAdapter.bindList(this.list);
  }

  private static class FetchListDetailTask extends RefreshableHttpTask<ListActivity, ListModel> {
    /**
     * Asks the HTTP layer for API version 2; the map is static, so every task instance shares it.
     */
    static HashMap optionMap = new HashMap();
    static {
      optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
    }

    public FetchListDetailTask(RefreshTaskAwareActivity<ListActivity> activityHolder, String path,
        CacheStrategy cacheStrategy) {
      super(activityHolder, HttpMethodType.GET, path, null, cacheStrategy, optionMap);
    }

    @Override
    public ListModel processJson(JSONObject json) {
      return ListModel.fromJSON(json.optJSONObject("list"));
    }

    @Override
    public void handleSuccess(ApiResponse<ListModel> result) {
      // Skips binding when there is no activity reference or no parsed model, so the current list
      // and adapter stay as they are.
      if (activity != null && result.getProcessedResponse() != null) {
        activity.getActivity().bind(result.getProcessedResponse());
      }
    }
  }

  private static class SpotsOfListFetchTask extends ListingTask<ListActivity, List<Spot>> {
    private static HashMap optionMap = new HashMap();
    static {
      optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
    }

    public SpotsOfListFetchTask(ListingActivity<ListActivity> activityHolder, String path,
        CacheStrategy cacheStrategy) {
      super(activityHolder, HttpMethodType.GET, path, null, cacheStrategy, optionMap);
    }

    @Override
    protected List<Spot> processListJson(JSONObject json) {
      // optArray maps each element of the spots array through Spot.fromJson.
      List<Spot> list = JSONUtil.optArray(json.optJSONArray("spots"), new JSONUtil.LambdaJson<Spot>() {
        public Spot getObject(JSONObject json) {
          return Spot.fromJson(json);
        }
      });

      return list;
    }

    @Override
    public void handleSuccess(ApiResponse<List<Spot>> result) {
      // The superclass handling runs first; the new spots are appended only when the result is a
      // success.
      super.handleSuccess(result);
      if (result.isSuccess()) {
        List<Spot> spots = result.getProcessedResponse();
        if (activity != null) {
          activity.getActivity().addSpots(spots);
        }
      }

    }
  }
}
