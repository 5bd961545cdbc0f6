/*
 * Walks a spot category tree to choose a category. The root level is fetched from
 * /spots/categories. A category with subcategories opens a new instance of this activity, handing
 * the list over through the app's weak reference map under this instance's key. A leaf opens
 * ConfirmSpotActivity, or, under ACTION_CHOOSE_TOP_LEVEL_CATEGORY, is returned directly. Each
 * RESULT_OK from a child closes this level with RESULT_OK, so a confirmation unwinds every level
 * above it.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleArrayPagingAdapterWithHeader;
import com.evnofen.adapter.SpotCategoryAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.SpotCategory;
import com.evnofen.util.JSONUtil;
import com.evnofen.util.WeakRefMapUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class PickSpotCategoryActivity extends SimpleListingActivity<PickSpotCategoryActivity> {
	public static final String ACTION_CHOOSE_TOP_LEVEL_CATEGORY = "ACTION_CHOOSE_TOP_LEVEL_CATEGORY";

	private static final int PICK_CATEGORY_REQUEST_CODE = 1;
	private static final int CONFIRM_SPOT_REQUEST_CODE = 2;

	private Long refMapKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One key per instance, reused for each drill-down from this level, so a later click
		// replaces the earlier map entry.
		refMapKey = getApp().getUniqueRefId();

		if (getIntent().hasExtra("REF_MAP_KEY")) {
			// Child levels take their list from the map instead of the network, since refresh
			// skips the fetch when REF_MAP_KEY is present; if getItem returns null, the list stays
			// empty.
			final ArrayList<SpotCategory> spotCategories = (ArrayList<SpotCategory>) WeakRefMapUtil.getItem(getApp().getReferenceMap(), getIntent().getExtras().getLong("REF_MAP_KEY"));

			if (spotCategories != null) {
				bind(spotCategories);
			}
		}
	}

	@Override
	protected SimpleArrayPagingAdapterWithHeader getAdapter() {
		if (adapter == null) {
			adapter = new SpotCategoryAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener() {
		return new CategoryItemClickListener();
	}

	@Override
	protected void executeTask(String url, CacheStrategy strategy) {
		new FetchSpotCategoriesTask(this, strategy, url).execute();
	}

	private static class FetchSpotCategoriesTask extends SimpleListingActivity.SimpleListingTask<PickSpotCategoryActivity, SpotCategory> {
		public FetchSpotCategoriesTask(ListingActivity<PickSpotCategoryActivity> activityHolder, CacheStrategy cacheStrategy, String path) {
			super(activityHolder, path, cacheStrategy, null);
		}

		@Override
		protected ArrayList<SpotCategory> processListJson(JSONObject result) {
			return JSONUtil.optArray(result.optJSONArray("spot_categories"), new JSONUtil.LambdaJson<SpotCategory>() {

				@Override
				public SpotCategory getObject(JSONObject object) {
					return SpotCategory.fromJSON(object);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is checked, so RESULT_OK from either request code closes this level; the
		// child's data Intent is not forwarded.
		switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK);
				finish();
		}
	}

	private class CategoryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final SpotCategory spotCategory = (SpotCategory) parent.getItemAtPosition(position);

			// The top-level action is checked first, so the category is returned even when it has
			// subcategories.
			if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_CHOOSE_TOP_LEVEL_CATEGORY)) {
				final Intent result = new Intent();
				result.putExtra("SPOT_CATEGORY", spotCategory);

				setResult(RESULT_OK, result);
				finish();
			} else if (spotCategory.isHasSubCategories()) {
				final Intent spotIntent = new Intent(PickSpotCategoryActivity.this, PickSpotCategoryActivity.class);

				final ArrayList<SpotCategory> subCategories = spotCategory.getSubCategories();

				getApp().getReferenceMap().put(refMapKey, new WeakReference<>(subCategories));
				// Copies all incoming extras, including the parent's REF_MAP_KEY, which the next
				// line then overwrites with this level's key.
				spotIntent.putExtras(getIntent());
				spotIntent.putExtra("REF_MAP_KEY", refMapKey);

				startActivityForResult(spotIntent, PICK_CATEGORY_REQUEST_CODE);
			} else {
				final Intent spotIntent = new Intent(PickSpotCategoryActivity.this, ConfirmSpotActivity.class);
				spotIntent.putExtras(getIntent());
				spotIntent.putExtra("SPOT_CATEGORY", spotCategory);
				startActivityForResult(spotIntent, CONFIRM_SPOT_REQUEST_CODE);
			}
		}
	}

	@Override
	protected void refresh(boolean clearCache) {
		if (!getIntent().hasExtra("REF_MAP_KEY")) {
			executeTask("/spots/categories", CacheStrategy.isHardRefreshLongReplace(clearCache));
		}
	}

	@Override
	protected String getListHeader() {
		return getString(R.string.spot_categories);
	}
}
