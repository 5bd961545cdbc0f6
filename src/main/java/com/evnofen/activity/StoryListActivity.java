/*
 * Shows a paged list of stories for the spot passed in the launching intent. Each fetch runs a
 * FetchStoryListTask that parses one page of stories, appends them to the activity's shared list
 * and builds one cursor over everything loaded so far. On success that cursor goes to
 * setNewStoryData, which binds a new adapter the first time and swaps the cursor on later pages.
 * When hasNextPage reports another page, a load-more row is merged onto the end. Tapping a story
 * row, or a photo row under it, opens that story's detail screen by its id.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.FeedPhotoProcessor;
import com.evnofen.adapter.StoryActivityAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.LoadMore;
import com.evnofen.model.Spot;
import com.evnofen.model.Story;
import com.evnofen.model.StoryListItem;
import com.evnofen.model.StoryListItemStory;
import com.evnofen.model.StoryListItemStoryMultipleUser;
import com.evnofen.model.StoryListItemStorySingleUser;
import com.evnofen.provider.StoryListProvider;
import com.evnofen.provider.StoryProvider;
import com.evnofen.task.ListingTask;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoryListActivity extends EvnofenPagingActivity<StoryListActivity> {

	public final static String LOG_TAG = StoryListActivity.class.getSimpleName();
	
	private Spot spot;
	/**
	 * Items from every page fetched since the last refresh. Each task holds the list it was
	 * started with, and handleSuccess compares by identity to drop results that arrive after a
	 * refresh has replaced it.
	 */
	private ArrayList<StoryListItem> allStoryListItems;
	
	/**
	 * Shared by every FetchStoryListTask; it asks the API layer for version "2" of the endpoint.
	 */
	private static HashMap apiOptions = new HashMap();
	
	static {
		apiOptions.put("OPTION_OVERRIDE_API_VERSION", "2");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The launching intent must carry extras, with the spot under SPOT and the first page URL
		// under STORIES_URL.
		spot = (Spot)getIntent().getExtras().getSerializable("SPOT");
		allStoryListItems = new ArrayList<StoryListItem>();
		refresh(false);
	}
	
	@Override
	protected void refresh(boolean hardRefresh) {
		// hardRefresh is ignored: every refresh fetches the first page again, in place of the
		// stories loaded so far.
		allStoryListItems = new ArrayList<StoryListItem>();
		new FetchStoryListTask(this, getIntent().getExtras().getString("STORIES_URL"), spot, null).execute();
	}

	/**
	 * The first result binds a fresh adapter. Later results go through changeCursor on the
	 * existing one. The load-more marker is set again only while another page exists.
	 */
	private void setNewStoryData(final Cursor storyCursor) {
		ListView listView = (ListView)findViewById(R.id.list_view);
		if(listView.getAdapter() == null) {
			bind(addLoadMoreIfRequired(storyCursor));
		} else {
			StoryActivityAdapter adapter = (StoryActivityAdapter)listView.getAdapter(); 
			adapter.changeCursor(addLoadMoreIfRequired(storyCursor));
			if(hasNextPage()) {
				adapter.setLoadMore(new LoadMore());
			}
		}
	}

	/**
	 * For example, a first page of 20 stories with more pages to come yields a 21-row cursor whose
	 * last row is the provider's load-more item.
	 */
	private Cursor addLoadMoreIfRequired(Cursor mergedStories) {
		return (hasNextPage() ?
			    new MergeCursor(new Cursor[] { mergedStories, StoryProvider.getInstance(getApp()).getLoadMoreItem() }) :
			    mergedStories);
	}
	
	private void bind(Cursor storyCursor) {
		final ListView listView = (ListView) findViewById(R.id.list_view);
		
		final StoryActivityAdapter adapter = new StoryActivityAdapter(this, storyCursor, this);
		if(hasNextPage()) {
			adapter.setLoadMore(new LoadMore());
		}
		listView.setAdapter(adapter);
		
		FeedPhotoProcessor feedPhotoProcessor = new FeedPhotoProcessor(listView, adapter);
		adapter.setFeedPhotoProcessor(feedPhotoProcessor);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View photoRow,
					int position, long id) {
				switch(listView.getAdapter().getItemViewType(position)) {
					// story rows
					case 2:
					case 3:
						startStoryDetailFromStoryModel(parent, position);
						break;
					// photo rows belonging to a story
					case 4:
					case 5:
						startStoryFromPhotoModel(parent, position);
						break;
					default: break;
				}
			}
			
		});
		
	}
	
	/**
	 * Walks back one row at a time until it meets a story row (type 2 or 3). For example, a photo
	 * at 7 with a photo at 6 and a story at 5 checks 6, then 5, and opens the story at 5. It
	 * relies on every photo row having a story row above it.
	 */
	private void startStoryFromPhotoModel(AdapterView<?> parent, int position) {
		ListView listView = (ListView)findViewById(R.id.list_view);
		int currentPosition = position;
		// walk back to the story row that owns this photo
		while(true) {
			int viewType = listView.getAdapter().getItemViewType(--currentPosition);
			if(viewType == 2 || viewType == 3) {
				break;
			}
		}
		startStoryDetailFromStoryModel(parent, currentPosition);
	}

	/**
	 * Type 3 rows are read as single-user stories and every other type as multi-user. Either way,
	 * only the story id is passed on to the detail screen.
	 */
	private void startStoryDetailFromStoryModel(AdapterView<?> parent,
			int position) {
		StoryListItemStory story = null;
		StoryActivityAdapter activityAdapter = (StoryActivityAdapter) parent.getAdapter();
		int viewType = activityAdapter.getItemViewType(position);
		if(viewType == 3) {
			story = StoryListItemStorySingleUser.fromCursor((Cursor)parent.getItemAtPosition(position));
		} else {
			story = StoryListItemStoryMultipleUser.fromCursor((Cursor)parent.getItemAtPosition(position));
		}
		Intent intent = new Intent(StoryListActivity.this, StoryDetailActivity.class);
		intent.putExtra("STORY_ID", story.getStoryId());
		startActivity(intent);
	}
	
	@Override
	protected void loadMoreItems() {
		// The next page is appended to the same list, so the new cursor covers all pages loaded so
		// far.
		new FetchStoryListTask(this, getNextPage(), spot, null).execute();
	}


	public ArrayList<StoryListItem> getAllStoryListItems() {
		return allStoryListItems;
	}

	public void setAllStoryListItems(ArrayList<StoryListItem> allStoryListItems) {
		this.allStoryListItems = allStoryListItems;
	}

	public static class FetchStoryListTask extends ListingTask<StoryListActivity, Cursor> {

		Spot spot;
		ArrayList<StoryListItem> storyListItems;
		
		public FetchStoryListTask(StoryListActivity activityHolder,
				String path, Spot spot, NameValuePair ... params) {
			super(activityHolder, HttpMethodType.GET, path, params, CacheStrategy.DEFAULT_CACHE_STRATEGY, apiOptions);
			this.spot = spot;
			// The list reference is captured at construction; a refresh swaps in a new list, and
			// handleSuccess uses that to recognise stale results.
			this.storyListItems = activityHolder.getAllStoryListItems();
		}
		
		@Override
		protected Cursor processListJson(JSONObject jsonResult) {
		    JSONArray jsonStories = jsonResult.optJSONArray("stories");
			ArrayList<Story> pageStories =  JSONUtil.optArray(jsonStories, new JSONUtil.LambdaJson<Story>() {

				@Override
				public Story getObject(JSONObject jo) {
					return Story.fromJSON(jo, spot);
				}
				
			});
			// Appends to the list this task was started with, under its lock, so two fetches
			// finishing together both add their pages, in whatever order they finish.
			synchronized (storyListItems) {
				storyListItems.addAll(StoryListProvider.convertStoriesToStoryListItems(pageStories));
				// The cursor is built over the whole accumulated list, not just this page, and
				// inside the lock so it sees a consistent list.
				return StoryProvider.getInstance(getApp()).getCursorForStories(storyListItems);
			}
		}
		
	    @Override 
	    	public void handleSuccess(ApiResponse<Cursor> result) {
	    		super.handleSuccess(result);
	    		// Without an activity to take the cursor, or once a refresh has replaced the list
	    		// it was built from, it is closed here so it is not left open.
	    		if(result == null || activity == null || activity.getActivity().getAllStoryListItems() != storyListItems) {
				if(result != null && result.getProcessedResponse() != null) {
					result.getProcessedResponse().close();
				}
	    		} else {
	    			activity.getActivity().setNewStoryData(result.getProcessedResponse());
	    		}
	    	}
	}

}
