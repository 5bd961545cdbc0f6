/*
 * Lists pins through the shared paging list activity. PinAdapter is created once, on first
 * request, and each page path is fetched by FetchPinsTask, which turns the pins array of the
 * response into Pin objects.
 */
package com.evnofen.activity;

import android.widget.AdapterView;

import com.evnofen.adapter.PinAdapter;
import com.evnofen.adapter.SimpleArrayPagingAdapterWithHeader;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.Pin;
import com.evnofen.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PinListActivity extends SimpleListingActivity<PinListActivity> {

	@Override
	protected SimpleArrayPagingAdapterWithHeader getAdapter() {
		// Created only once, so every call returns the same adapter along with the pages it has
		// already loaded.
		if (adapter == null) {
			adapter = new PinAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener() {
		// Pin rows get no click handling from this class.
		return null;
	}

	@Override
	protected void executeTask(String nextPage, CacheStrategy cacheStrategy) {
		new FetchPinsTask(this, nextPage, cacheStrategy).execute();
	}

	private static class FetchPinsTask extends SimpleListingActivity.SimpleListingTask<PinListActivity, Pin> {

		public FetchPinsTask(ListingActivity<PinListActivity> acivityHolder, String path, CacheStrategy cacheStrategy) {
			super(acivityHolder, path, cacheStrategy);
		}

		@Override
		protected ArrayList<Pin> processListJson(final JSONObject result) {
			return JSONUtil.optArray(result.optJSONArray("pins"), new JSONUtil.LambdaJson<Pin>() {
				@Override
				public Pin getObject(JSONObject object) {
					return Pin.fromJSON(object);
				}
			});
		}
	}
}
