/*
 * Lets the user pick one highlight type and returns it to the caller. After creation it fetches
 * /highlights/types, and FetchHighlightTypesTask parses the highlight_types array. On success the
 * list is bound, and a tap puts the chosen type in the HIGHLIGHT_TYPE extra, sets RESULT_OK and
 * finishes.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.HighlightTypeAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.HighlightType;
import com.evnofen.task.ListingTask;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PickHighlightTypeActivity extends EvnofenActionBarActivity<PickHighlightTypeActivity> {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_list);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		refresh(false);
	}
	
	@Override
	protected void refresh(boolean clearCache) {
		// clearCache selects the hard-refresh strategy through isHardRefreshLongReplace.
		new FetchHighlightTypesTask(this, CacheStrategy.isHardRefreshLongReplace(clearCache)).execute();
	}
	
	private void bindResults(List<HighlightType> processedResponse) {
		final ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new HighlightTypeAdapter(this, processedResponse));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Intent result = new Intent();
				result.putExtra("HIGHLIGHT_TYPE", (HighlightType) parent.getItemAtPosition(position));
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
	
	public static class FetchHighlightTypesTask extends ListingTask<PickHighlightTypeActivity, List<HighlightType>> {
		/**
		 * Static and shared by every instance; the static block makes each request override the
		 * API version with "2".
		 */
		private static HashMap options = new HashMap();
		
		static {
			options.put("OPTION_OVERRIDE_API_VERSION", "2");
		}
		
		public FetchHighlightTypesTask(ListingActivity<PickHighlightTypeActivity> activityHolder, CacheStrategy cacheStrategy) {
			super(activityHolder, HttpMethodType.GET, "/highlights/types", null, cacheStrategy, options);
		}
		
		@Override
		protected List<HighlightType> processListJson(JSONObject result) {
			return JSONUtil.optArray(result.optJSONArray("highlight_types"), new JSONUtil.LambdaJson<HighlightType>() {
				@Override
				public HighlightType getObject(JSONObject object) {
					return HighlightType.fromJSON(object);
				}
			});
		}
		
		@Override
		public void handleSuccess(ApiResponse<List<HighlightType>> result) {
			super.handleSuccess(result);
			// Binds only when the task still holds an activity and a response arrived; otherwise
			// only the base success handling runs.
			if (activity != null && result != null) {
				activity.getActivity().bindResults(result.getProcessedResponse());
			}
		}
	}
}
