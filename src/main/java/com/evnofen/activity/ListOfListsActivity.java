/*
 * Lists lists. executeTask starts a fetch for a given path and cache strategy, and the task parses
 * the response's lists array into ListModel objects for the ListofListsAdapter. A tap opens
 * ListActivity with the chosen ListModel as its LIST extra.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evnofen.adapter.ListofListsAdapter;
import com.evnofen.adapter.SimpleArrayPagingAdapterWithHeader;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ListModel;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListOfListsActivity extends SimpleListingActivity {

  @Override
  protected SimpleArrayPagingAdapterWithHeader getAdapter() {
    // Created lazily on the first call and then reused, so every caller shares one adapter.
    if (adapter == null) {
      adapter = new ListofListsAdapter(this, this);
    }
    return adapter;
  }

  @Override
  protected AdapterView.OnItemClickListener getItemClickListener() {
    return new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View arg1, final int position,
          final long arg3) {
        Intent listActivity = new Intent(ListOfListsActivity.this, ListActivity.class);
        // The cast assumes every clickable item is a ListModel, which is what ListActivity reads
        // back from LIST.
        ListModel list = (ListModel) parent.getItemAtPosition(position);
        listActivity.putExtra("LIST", list);
        startActivity(listActivity);
      }
    };
  }

  @Override
  protected void executeTask(String path, CacheStrategy cacheStrategy) {
    new FetchListOfListsTask(this, path, cacheStrategy).execute();
  }

  private static class FetchListOfListsTask extends
      SimpleListingTask<ListOfListsActivity, ListModel> {

    public FetchListOfListsTask(ListingActivity<ListOfListsActivity> activityHolder, String path,
        CacheStrategy cacheStrategy) {
      super(activityHolder, path, cacheStrategy);
    }

    @Override
    protected ArrayList<ListModel> processListJson(JSONObject json) {
      // Each element of the lists array becomes a ListModel through ListModel.fromJSON.
      ArrayList<ListModel> list =
          JSONUtil.optArray(json.optJSONArray("lists"), new JSONUtil.LambdaJson<ListModel>() {
            public ListModel getObject(JSONObject json) {
              return ListModel.fromJSON(json);
            }
          });

      return list;
    }
  }
}
