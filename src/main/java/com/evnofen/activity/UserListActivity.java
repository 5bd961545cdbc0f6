/*
 * Shows a paged list of users fetched from a path passed to executeTask. The adapter is built on
 * first request, which is when the SHOW_FIND_FRIENDS extra is read. Clicks dispatch on the item's
 * class: a User is passed under the USER extra to UserActivity, the placeholder opens
 * InvitersActivity, and anything else is ignored. FetchUsersTask turns the response's users array
 * into User objects for the paging base classes.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evnofen.adapter.SimpleArrayPagingAdapterWithHeader;
import com.evnofen.adapter.UserAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.User;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Paged list of users (a user's followers or following); a row opens the user's passport, and the
 * optional "find friends" row from SHOW_FIND_FRIENDS opens the add friends screen.
 */
public class UserListActivity extends SimpleListingActivity<UserListActivity> {

    @Override
    protected SimpleArrayPagingAdapterWithHeader getAdapter() {
        // Built once and cached in the field, so every later call returns the same adapter and the
        // intent extra is read only on the first call.
        if (adapter == null) {
            adapter = new UserAdapter(this, this, getIntent().getBooleanExtra("SHOW_FIND_FRIENDS", false));
        }
        return adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof User) {
                    Intent intent = new Intent(UserListActivity.this, UserActivity.class);
                    intent.putExtra("USER", (User) item);
                    startActivity(intent);
                } else if (item instanceof UserAdapter.FindMoreFriendsPlaceholder) {
                    startActivity(new Intent(UserListActivity.this, InvitersActivity.class));
                }
            }
        };
    }

    @Override
    protected void executeTask(String path, CacheStrategy cacheStrategy) {
        new FetchUsersTask(this, path, cacheStrategy).execute();
    }

    /**
     * Static, so it keeps no hidden reference to an activity; the activity reaches it only through
     * the holder handed to the superclass.
     */
    private static class FetchUsersTask extends SimpleListingTask<UserListActivity, User> {

        public FetchUsersTask(ListingActivity<UserListActivity> activityHolder, String path, CacheStrategy cacheStrategy) {
            super(activityHolder, path, cacheStrategy);
        }

        @Override
        protected ArrayList<User> processListJson(JSONObject json) {
            return JSONUtil.optArray(json.optJSONArray("users"), new JSONUtil.LambdaJson<User>() {
                public User getObject(JSONObject json) {
                    return User.fromJSON(json);
                }
            });
        }
    }
}
