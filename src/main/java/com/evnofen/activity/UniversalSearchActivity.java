/*
 * Searches lists, spots, users and guides by text near the user's current location and shows them
 * in one list. performSearch clears the list, records the query and starts UniversalSearchTask
 * with q, lat and lng. The task merges the results in a fixed order, or yields a single "no
 * results" header, and hands them to the adapter on success. The search button and field are
 * disabled while it runs. Tapping a row opens the screen for that row's kind. The last query is
 * saved with the instance state and run again on restore.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.R;
import com.evnofen.adapter.UniversalSearchAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Guide;
import com.evnofen.model.Header;
import com.evnofen.model.ListModel;
import com.evnofen.model.Spot;
import com.evnofen.model.UniversalSearch;
import com.evnofen.model.User;
import com.evnofen.task.ListingTask;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UniversalSearchActivity extends EvnofenActionBarActivity<UniversalSearchActivity> {

	public static final String LOG_TAG = UniversalSearchActivity.class.getSimpleName();
	
	/**
	 * The last query submitted, set only by performSearch; it drives saving state and refresh.
	 */
	String searchText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.fadeActivity);
		setContentView(R.layout.layout_universal_search);
		bind();
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring re-runs the search. onCreate has already bound the adapter, so performSearch
		// can clear and fill it.
		if (savedInstanceState.containsKey("UNIVERSAL_SEARCH_QUERY")) {
			searchText = savedInstanceState.getString("UNIVERSAL_SEARCH_QUERY");
			EditText search = (EditText)findViewById(R.id.buttonbar_universal_search_edit_text_search_text);
			search.setText(searchText);
			performSearch(search);
		}
	}
	
	@SuppressWarnings("unused")
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only a non-empty query is saved, so a restore without one performs no search.
		if (!StringUtil.isNullOrEmpty(searchText)) savedInstanceState.putString("UNIVERSAL_SEARCH_QUERY", searchText);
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
	protected void refresh(boolean doRefresh) {
		// Re-runs using the field's current text, which may differ from searchText if the user
		// edited it without submitting.
		if (doRefresh && !StringUtil.isNullOrEmpty(searchText)) {
			EditText search = (EditText)findViewById(R.id.buttonbar_universal_search_edit_text_search_text);
			performSearch(search);
		}
		
	}
	
	private void bind() {
		final UniversalSearchAdapter adapter = new UniversalSearchAdapter(getApp());
		final ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		//hooks for doing the search
		ImageButton imageButton = (ImageButton) findViewById(R.id.buttonbar_universal_search_image_button_search_button);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				performSearch((TextView) findViewById(R.id.buttonbar_universal_search_edit_text_search_text));
			}
		});
		EditText edit = (EditText) findViewById(R.id.buttonbar_universal_search_edit_text_search_text);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed. Other actions return false and
				// keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(v);
					return true;
				}
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int pos, long id) {
				// Each destination matches two view types. The item at the position is cast to
				// that type's model, so the adapter's view types and items must agree. Guides pass
				// only their URL.
				switch(adapter.getItemViewType(pos)) {
				// jump into a Spot
				case 1:
				case 6:
					Intent spotIntent = new Intent(UniversalSearchActivity.this, SpotActivity.class);
					spotIntent.putExtra("SPOT", (Spot)listView.getAdapter().getItem(pos));
					startActivity(spotIntent);
					break;
				// jump into a User
				case 2:
				case 5:
					Intent userIntent = new Intent(UniversalSearchActivity.this, UserActivity.class);
					userIntent.putExtra("USER", (User)listView.getAdapter().getItem(pos));
					startActivity(userIntent);
					break;
				// jump into a List
				case 3:
				case 7:
					Intent listIntent = new Intent(UniversalSearchActivity.this, ListActivity.class);
					listIntent.putExtra("LIST", (ListModel)listView.getAdapter().getItem(pos));
					startActivity(listIntent);
					break;
				// jump into a Guide
				case 4:
				case 8:
					Intent guideIntent = new Intent(UniversalSearchActivity.this, GuideDetailSpotsActivity.class);
					guideIntent.putExtra("GUIDE_URL", ((Guide)listView.getAdapter().getItem(pos)).getUrl());
					startActivity(guideIntent);
					break;
				default:
					break;
				}
				
			}
			
		});
	}
	
	@SuppressWarnings("unused")
	private void performSearch(TextView tView) {
		// With no text, a toast is shown and no request is made.
		if (!StringUtil.isNullOrEmpty(tView.getText().toString())) {
			ViewUtils.dismissSoftkeyboard(tView);
			final ListView listView = (ListView) findViewById(R.id.list_view);
			((UniversalSearchAdapter)listView.getAdapter()).setItems(new ArrayList<Object>());
			searchText = tView.getText().toString();
			BasicNameValuePair[] params = { new BasicNameValuePair("q", searchText),
											new BasicNameValuePair("lat", getApp().currentLatitudeAsString()), 
											new BasicNameValuePair("lng", getApp().currentLongitudeAsString()) };

			new UniversalSearchTask(getActivity(), "search", params).execute();
		}
		else {
			Toast.makeText(getApp(), getResources().getString(R.string.universal_search_no_query_entered), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void setResultsToAdapter(List<Object> result) {
		ListView listView = (ListView) findViewById(R.id.list_view);
		((UniversalSearchAdapter)listView.getAdapter()).setItems(result);
	}
	
	private static class UniversalSearchTask extends ListingTask<UniversalSearchActivity, List<Object>> {
		
		/**
		 * A separate static map from the one in StoryListActivity, carrying the same API version
		 * override.
		 */
		static HashMap optionMap = new HashMap();
		static {
			optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
		}
		
		public UniversalSearchTask(ListingActivity<UniversalSearchActivity> activity,
				String path, NameValuePair[] params) {
			super(activity, HttpMethodType.GET, path, params, CacheStrategy.DEFAULT_CACHE_STRATEGY, optionMap);
		}

		@Override
		public void handleSuccess(ApiResponse<List<Object>> result) {
			// Results are dropped when no activity is attached.
			if (activity != null) {
				activity.getActivity().setResultsToAdapter(result.getProcessedResponse());
			}
		}
		
		@Override
		protected List<Object> processListJson(JSONObject json) {
			ArrayList<Object> resultItems = new ArrayList<Object>();
			UniversalSearch uSearch = UniversalSearch.fromJSON(json);
			
			// The order is lists, spots, users, guides, and null or empty groups are skipped. For
			// example, two spots and one user give [spot, spot, user].
			if (uSearch.getLists() != null && uSearch.getLists().size() > 0) resultItems.addAll(uSearch.getLists());
			if (uSearch.getSpots() != null && uSearch.getSpots().size() > 0) resultItems.addAll(uSearch.getSpots());
			if (uSearch.getUsers() != null && uSearch.getUsers().size() > 0) resultItems.addAll(uSearch.getUsers());
			if (uSearch.getGuides() != null && uSearch.getGuides().size() > 0) resultItems.addAll(uSearch.getGuides());
			
			if (resultItems.size() == 0) {
				// With nothing found, a single header row carrying the no-results text takes the
				// list's place.
				resultItems.add(new Header(getApp().getResources().getString(R.string.no_results)));
			}
			
			return resultItems;
		}
	
		/**
		 * Disables the button and field for the life of the request, so a second search cannot
		 * start meanwhile.
		 */
		protected void handlePreExecuteUI() {
			super.handlePreExecuteUI();
			((ImageButton)activity.getActivity().findViewById(R.id.buttonbar_universal_search_image_button_search_button)).setEnabled(false);
			((EditText)activity.getActivity().findViewById(R.id.buttonbar_universal_search_edit_text_search_text)).setEnabled(false);
		};
		
		/**
		 * Turns both controls back on after the request and hides the soft keyboard again.
		 */
		protected void handlePostExecuteUI() {
			super.handlePostExecuteUI();
			((ImageButton)activity.getActivity().findViewById(R.id.buttonbar_universal_search_image_button_search_button)).setEnabled(true);
			EditText edit = (EditText)activity.getActivity().findViewById(R.id.buttonbar_universal_search_edit_text_search_text);
			edit.setEnabled(true);
			ViewUtils.dismissSoftkeyboard(edit);
		};
	}
}
