/*
 * Base for screens that show one paged list loaded from a URL passed in the launching intent.
 * onCreate attaches the subclass's adapter and item click listener to the list view, and
 * onPostCreate starts the first load. refresh fetches the intent's URL, and loadMoreItems fetches
 * nextPage. Loading goes through the subclass's executeTask. When a SimpleListingTask succeeds, it
 * passes the parsed list to bind, which appends it to the adapter under the intent's header.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleArrayPagingAdapterWithHeader;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.task.ListingTask;
import com.evnofen.util.HttpMethodType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SimpleListingActivity<T extends SimpleListingActivity> extends EvnofenPagingActivity<T> {

	protected SimpleArrayPagingAdapterWithHeader adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list);
	    
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(getAdapter());
		listView.setOnItemClickListener(getItemClickListener());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		refresh(false);
	}
	
	@Override
	protected void refresh(boolean hardRefresh) {
		// Requires the launching intent to carry extras with a "URL" entry. hardRefresh chooses
		// the cache strategy through CacheStrategy.isHardRefresh.
		executeTask(getIntent().getExtras().getString("URL"), CacheStrategy.isHardRefresh(hardRefresh));
	}
	
	@Override
	protected void loadMoreItems() {
		// Later pages always skip the cache and use the nextPage URL kept by the paging base
		// class.
		executeTask(nextPage, CacheStrategy.IGNORE_CACHE_STRATEGY);
	}
	
	protected void bind(final List items) {
		// Adds the items to the adapter's existing ones, under the header taken from the intent's
		// "LIST_HEADER" extra.
		getAdapter().addItems(items, getListHeader());
	}
	
	protected String getListHeader() {
		return getIntent().getExtras().getString("LIST_HEADER");
	}
	
	// Abstract methods
	protected abstract void executeTask(String url, final CacheStrategy cacheStrategy);
	protected abstract SimpleArrayPagingAdapterWithHeader getAdapter();
	protected abstract AdapterView.OnItemClickListener getItemClickListener();

	protected static abstract class SimpleListingTask<T extends SimpleListingActivity,V> extends ListingTask<T, ArrayList<V>> {

		/**
		 * Default options shared by every task built with the first constructor; they override the
		 * API version to "2". The second constructor takes the caller's options instead.
		 */
		static HashMap optionMap = new HashMap();
		
		static {
			optionMap.put("OPTION_OVERRIDE_API_VERSION","2");
		}
		
		public SimpleListingTask(ListingActivity<T> activity, String url,
				CacheStrategy cacheStrategy) {
			super(activity, HttpMethodType.GET, url, null, cacheStrategy, optionMap);
		}

		public SimpleListingTask(ListingActivity<T> activity, String url,
				CacheStrategy cacheStrategy, HashMap options) {
			super(activity, HttpMethodType.GET, url, null, cacheStrategy, options);
		}

		@Override
		public void handleSuccess(final ApiResponse<ArrayList<V>> result) {
			super.handleSuccess(result);
			// super.handleSuccess runs first. Binding is skipped when the task has no activity or
			// the parsed response is null.
			if (activity != null) {
				if (result.getProcessedResponse() != null) {
					activity.getActivity().bind(result.getProcessedResponse());
				}
			}
		}

	}

}
