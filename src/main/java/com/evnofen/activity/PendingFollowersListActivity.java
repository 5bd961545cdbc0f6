/*
 * Shows users returned by the fetch task in a PendingFollowerAdapter. executeTask starts a fetch
 * for the given path and cache strategy, and the task turns the response's users array into User
 * objects. Tapping a row opens UserActivity with that user.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evnofen.adapter.PendingFollowerAdapter;
import com.evnofen.adapter.SimpleArrayPagingAdapterWithHeader;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.User;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PendingFollowersListActivity extends SimpleListingActivity<PendingFollowersListActivity> {

  public PendingFollowersListActivity() {
    super();
  }

  protected AdapterView.OnItemClickListener getItemClickListener() {
    return new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View arg1, final int position, final long arg3) {
        // Switch to the UserActivity
        Intent intent = new Intent(PendingFollowersListActivity.this, UserActivity.class);
        // The cast assumes every tappable item is a User, which is passed under USER, the same key
        // NotificationsActivity uses for UserActivity.
        intent.putExtra("USER", (User) parent.getItemAtPosition(position));
        startActivity(intent);
      }
    };
  }

  @Override
  protected SimpleArrayPagingAdapterWithHeader getAdapter() {
    // Built on first use and then reused for every later call.
    if (adapter == null) {
      adapter = new PendingFollowerAdapter(this, this);
    }
    return adapter;
  }

  @Override
  protected void executeTask(String path, CacheStrategy cacheStrategy) {
    new FetchPendingUsers(this, path, cacheStrategy).execute();
  }

  private static class FetchPendingUsers extends
      SimpleListingTask<PendingFollowersListActivity, User> {

    public FetchPendingUsers(ListingActivity<PendingFollowersListActivity> activityHolder,
        String path, CacheStrategy cacheStrategy) {
      super(activityHolder, path, cacheStrategy);
    }

    @Override
    protected ArrayList<User> processListJson(JSONObject json) {
      // When the users array is missing, optJSONArray hands null to optArray.
      ArrayList<User> list = JSONUtil.optArray(json.optJSONArray("users"), new JSONUtil.LambdaJson<User>() {
        public User getObject(JSONObject json) {
          return User.fromJSON(json);
        }
      });

      return list;
    }
  }
}
