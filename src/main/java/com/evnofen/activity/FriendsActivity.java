package com.evnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.FeedPhotoProcessor;
import com.evnofen.adapter.StoryActivityAdapter;
import com.evnofen.model.Story;
import com.evnofen.provider.StoryListProvider;
import com.evnofen.service.StoryHelper;
import com.evnofen.service.sync.StoryListSyncService;
import com.evnofen.util.NavBarUtil;
import com.evnofen.util.ViewUtils;

/**
 * Activity tab: the friends' story feed synced into the storylist table, topped by the user's
 * current story or a "where are you" row that leads to the check-in spot picker.
 */
public class FriendsActivity extends EvnofenActionBarActivity<FriendsActivity> implements NavBarUtil.NavBarActivityActions {
    public static final String LOG_TAG = "FriendsActivity";

    private BroadcastReceiver storiesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bind();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.fadeActivity);
        setContentView(R.layout.layout_friends);

        findViewById(R.id.bl_button_header_button_activity).setSelected(true);
        NavBarUtil.bindNavBar(this, this);

        final View.OnClickListener checkIn = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FriendsActivity.this, SpotSelectionActivity.class));
            }
        };
        findViewById(R.id.row_current_story_change_button).setOnClickListener(checkIn);
        findViewById(R.id.layout_friends_blank_slate_button_find_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FriendsActivity.this, InvitersActivity.class));
            }
        });
        ((ListView) findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // Type 1 is the "where are you" row; every other feed row carries its story's id.
                if (cursor.getInt(cursor.getColumnIndex(StoryListProvider.TYPE)) == 1) {
                    checkIn.onClick(view);
                } else {
                    startStoryDetail(cursor.getString(cursor.getColumnIndex(StoryListProvider.STORY_ID)));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(storiesReceiver, new IntentFilter(StoryListSyncService.INTENT_ACTION_LIST_UPDATED));
        bind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(storiesReceiver);
    }

    @Override
    protected void refresh(boolean hardRefresh) {
        if (hardRefresh && !getApp().isServiceRunning(StoryListSyncService.class)) {
            Intent intent = new Intent(this, StoryListSyncService.class);
            intent.putExtra("HardRefresh", true);
            startService(intent);
        }
    }

    /**
     * Shows the stored feed; the stories seen here are no longer counted as new.
     */
    private void bind() {
        getApp().getPreferences().clearNewStoriesCount();
        NewStoryIndicatorHeaderActivity.bindNumberOfStoriesUpdate(this);

        final Story currentStory = StoryHelper.retrieveLatestParticipatingStory(getApp());
        View currentStoryRow = findViewById(R.id.bl_row_current_story);
        currentStoryRow.setVisibility(currentStory == null ? View.GONE : View.VISIBLE);
        Cursor stories = StoryHelper.getActivityList(getApp());
        findViewById(R.id.blank_slate).setVisibility(stories.getCount() == 0 ? View.VISIBLE : View.GONE);

        Cursor feed = stories;
        if (currentStory == null) {
            MatrixCursor whereAreYouRow = new MatrixCursor(new String[]{StoryListProvider.ID, StoryListProvider.TYPE});
            whereAreYouRow.addRow(new Object[]{0, 1});
            feed = new MergeCursor(new Cursor[]{whereAreYouRow, stories});
        } else {
            ((TextView) findViewById(R.id.row_current_story_spot_name)).setText(currentStory.getSpot().getName());
            int others = currentStory.getUsers().size() - 1;
            ViewUtils.setTextOrHide((TextView) findViewById(R.id.row_current_story_with_number_people),
                    others < 1 ? null : others == 1 ? getString(R.string.with_one_other_person) : getString(R.string.with_x_other_people, others));
            currentStoryRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startStoryDetail(currentStory.getUrl());
                }
            });
        }

        ListView listView = (ListView) findViewById(R.id.list_view);
        if (listView.getAdapter() == null) {
            StoryActivityAdapter adapter = new StoryActivityAdapter(this, feed);
            listView.setAdapter(adapter);
            adapter.setFeedPhotoProcessor(new FeedPhotoProcessor(listView, adapter));
        } else {
            ((StoryActivityAdapter) listView.getAdapter()).changeCursor(feed);
        }
    }

    private void startStoryDetail(String storyId) {
        Intent intent = new Intent(this, StoryDetailActivity.class);
        intent.putExtra("STORY_ID", storyId);
        startActivity(intent);
    }

    // NavBarActivityActions implementation
    @Override
    public View.OnClickListener getGuideClickListener() {
        return NavBarUtil.showGuideStoryActivity(this);
    }

    @Override
    public View.OnClickListener getFriendsClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getSearchClickListener() {
        return NavBarUtil.showSearchActivity(this);
    }

    @Override
    public View.OnClickListener getPassportClickListener() {
        return NavBarUtil.showPassportClickListener(this);
    }
}
