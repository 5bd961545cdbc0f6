/*
 * Holds the rows of a guide detail screen in one mixed list and shows one content at a time: a
 * page of spots, recommended lists, or the guide's description, each led by a header. addSpots,
 * addLists and addDescription replace or extend that list and refresh the view. Spots are paged
 * through the LoadMoreContext, with a trailing LoadMore row while another page exists.
 * getItemViewType picks the row kind from the item's class, and newView and bindView hand each
 * kind to its row helper. The filter narrows a saved copy of the rows to matching spots and
 * appends a search-for row.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.evnofen.R;
import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.ActionSearchRowAdapter;
import com.evnofen.adapter.row.DescriptionRowAdapter;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.adapter.row.ListModelRowAdapter;
import com.evnofen.adapter.row.LoadMoreAdapter;
import com.evnofen.adapter.row.SpotRowAdapter;
import com.evnofen.model.Guide;
import com.evnofen.model.Header;
import com.evnofen.model.ListModel;
import com.evnofen.model.LoadMore;
import com.evnofen.model.Spot;
import com.evnofen.model.SpotCategory;
import com.evnofen.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GuideDetailAdapter extends BaseAdapter implements ListAdapter, Filterable {

	private static final String LOG_TAG = GuideDetailAdapter.class.getSimpleName();
	
	public static final int ITEM_TYPE_SPOT = 1;
	public static final int ITEM_TYPE_LIST = 2;
	public static final int ITEM_TYPE_DESCRIPTION = 3;
	public static final int ITEM_TYPE_LOAD_MORE = 4;
	public static final int ITEM_TYPE_LIST_HEADER = 5;
	public static final int ITEM_TYPE_SPOT_SEARCH = 6;

	private Context mContext;
	
	/**
	 * Supplies the paging state that addSpots reads, and is passed to the load-more row when that
	 * row is bound.
	 */
	private LoadMoreContext mLoadMoreContext;
	
	/**
	 * Taken by the filter code, while clear and the add methods synchronize on mObjects.
	 */
	private final Object mLock = new Object();
	
	/**
	 * Rows currently displayed; a filter pass replaces its contents with a subset of
	 * originalObjects.
	 */
	private final List mObjects = new ArrayList();
	
	public GuideDetailAdapter(Context context, LoadMoreContext loadMoreContext) {
		this.mContext = context;
		this.mLoadMoreContext = loadMoreContext;
	}

	/**
	 * Clear the adapter.
	 */
	public void clear() {
		// originalObjects is left as it was, so a later filter pass still works from the last spot
		// rows.
		synchronized (mObjects) {
			mObjects.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A recycled view is reused as is; bindView casts its tag to the holder of this position's
		// view type, so the list must only hand back views of that type.
		if (convertView == null) {
			v = newView(mContext, position);
		} else {
			v = convertView;
		}
		bindView(v, mContext, position);
		return v;
	}
	
	private void bindView(View v, Context context, int position) {
		// Each case casts both the tag and the item; type 0, for an unknown item, binds nothing.
		switch (getItemViewType(position)) {
		case ITEM_TYPE_SPOT:
			SpotRowAdapter.bindSpotHolder((SpotRowAdapter.SpotViewHolder) v.getTag(), (Spot) getItem(position), false, mContext);
			break;
		case ITEM_TYPE_LIST:
			ListModelRowAdapter.bindView(mContext, (ListModelRowAdapter.Holder) v.getTag(),
					(ListModel) getItem(position));
			break;
		case ITEM_TYPE_DESCRIPTION:
			DescriptionRowAdapter.bindView(mContext, (DescriptionRowAdapter.Holder) v.getTag(),
					((DescriptionPlaceholder) getItem(position)).getGuide());
			break;
		case ITEM_TYPE_LOAD_MORE:
			LoadMoreAdapter.bindView((LoadMoreAdapter.LoadMoreHolder) v.getTag(), (LoadMore) getItem(position), context, mLoadMoreContext);
			break;
		case ITEM_TYPE_LIST_HEADER:
			HeaderLightRowAdapter.bindHeaderViewHolder((HeaderLightRowAdapter.HeaderViewHolder) v.getTag(), (Header) getItem(position));
			break;
		case ITEM_TYPE_SPOT_SEARCH:
			ActionSearchRowAdapter.bind((ActionSearchRowAdapter.SearchSpotViewHolder) v.getTag(), ((SearchSpotPlaceholder) getItem(position)).getSearchString());
			break;
		}
	}
	
	private View newView(Context context, int position) {
		View v = null;
		switch (getItemViewType(position)) {
		case ITEM_TYPE_SPOT:
			v = SpotRowAdapter.newView(mContext);
			break;
		case ITEM_TYPE_LIST:
			v = ListModelRowAdapter.newView(context);
			break;
		case ITEM_TYPE_DESCRIPTION:
			v = DescriptionRowAdapter.newView(context);
			break;
		case ITEM_TYPE_LOAD_MORE:
			v = LoadMoreAdapter.newView(context);
			break;
		case ITEM_TYPE_LIST_HEADER:
			v = HeaderLightRowAdapter.newHeaderView(context);
			break;
		case ITEM_TYPE_SPOT_SEARCH:
			v = ActionSearchRowAdapter.newView(mContext);
			break;
		}
		return v;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Ids run from 1 to 6; an item of any other class is logged and reported as 0.
		Object object = getItem(position);
		if (object instanceof LoadMore) {
			return ITEM_TYPE_LOAD_MORE;
		} else if (object instanceof Spot) {
			return ITEM_TYPE_SPOT;
		} else if (object instanceof Header) {
			return ITEM_TYPE_LIST_HEADER;
		} else if (object instanceof ListModel) {
			return ITEM_TYPE_LIST;
		} else if (object instanceof DescriptionPlaceholder) {
			return ITEM_TYPE_DESCRIPTION;
		} else if (object instanceof SearchSpotPlaceholder) {
			return ITEM_TYPE_SPOT_SEARCH; 
		} else {
			Log.e(LOG_TAG, "Unknown type: " + object.getClass().toString());
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest id, 6, returned by getItemViewType.
		return 7;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Some rows, such as headers, descriptions and load-more rows, are not clickable, so the
		// list has to ask isEnabled row by row.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		// Spots, lists and the search-for row are clickable; every other kind is not.
		switch (getItemViewType(position)) {
		case ITEM_TYPE_SPOT:
		case ITEM_TYPE_LIST:
		case ITEM_TYPE_SPOT_SEARCH:
			enabled = true;
			break;
		}
		
		return enabled;
	}
	
	public void addSpots(List<Spot> spots, SpotCategory spotCategoryFilter, String searchString) {
		synchronized (mObjects) {
			// A first page rebuilds the list as a header naming the active filter plus the spots;
			// a later page drops a trailing LoadMore row, if present, and appends. Example: a
			// first page of 20 spots with more to come gives a header, 20 spots and LoadMore, 22
			// rows; a last page of 20 removes LoadMore and ends at 41 rows.
			if (mLoadMoreContext.isFirstPage()) {
				mObjects.clear();
				mObjects.add(new Header(constructHeaderString(spotCategoryFilter, searchString)));
				mObjects.addAll(spots);
			} else {
				if (mObjects.size() > 0 && mObjects.get(mObjects.size() - 1) instanceof LoadMore) {
					mObjects.remove(mObjects.size() - 1);
				}
				mObjects.addAll(spots);
			}
			if (mLoadMoreContext.hasNextPage()) {
				mObjects.add(new LoadMore());
			}
			// The unfiltered snapshot is refreshed after every page and includes the LoadMore row,
			// so an empty filter restores it.
			originalObjects = new ArrayList(mObjects);
			notifyDataSetChanged();
		}
	}
	
	private String constructHeaderString(SpotCategory spotCategoryFilter, String searchString) {
		// The four branches cover every combination of a category filter and a non-empty search
		// string, so one of them always sets the result.
		String returnString = "";
		if (spotCategoryFilter == null && StringUtil.isNullOrEmpty(searchString)) {
			// default label
			returnString = mContext.getString(R.string.recommended_spots);
		} else if (spotCategoryFilter != null && StringUtil.isNullOrEmpty(searchString)) {
			// just a spot category filter
			returnString = mContext.getString(R.string.spots_in_x, spotCategoryFilter.getName());
		} else if (spotCategoryFilter == null && !StringUtil.isNullOrEmpty(searchString)) {
			// just a search filter
			returnString = mContext.getString(R.string.spots_matching_x, searchString);
		} else if (spotCategoryFilter != null && !StringUtil.isNullOrEmpty(searchString)) {
			// both spot category filter and search filter
			returnString = mContext.getString(R.string.spot_in_x_and_matching_x, spotCategoryFilter.getName(), searchString);
		}
		return returnString;
	}
	
	public void addLists(List<ListModel> models) {
		synchronized (mObjects) {
			// originalObjects is not updated here, so a later filter pass still starts from the
			// last spot rows.
			mObjects.clear();
			mObjects.add(new Header(mContext.getResources().getString(R.string.recommended_lists)));
			mObjects.addAll(models);
			notifyDataSetChanged();
		}
	}

	public void addDescription(Guide guide) {
		synchronized (mObjects) {
			mObjects.clear();
			mObjects.add(new Header(mContext.getResources().getString(R.string.guide_info)));
			mObjects.add(new DescriptionPlaceholder(guide));
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Wraps the guide so getItemViewType can tell the description row apart from other items.
	 */
	private class DescriptionPlaceholder {
		private Guide guide;
		public DescriptionPlaceholder(Guide guide) {
			this.guide = guide;
		}
		public Guide getGuide() {
			return guide;
		}
	}
	
	/**
	 * Unfiltered rows that the filter works from, set by addSpots or, failing that, copied from
	 * mObjects on the first filter pass.
	 */
	private List originalObjects;
	private Filter filter;
	@Override
	public Filter getFilter() {
		// Created on first request and reused after that.
		if (filter == null) {
			filter = new Filter() {
				
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// performFiltering runs on the Filter's worker thread, so the rows it reads
					// are copied or read under mLock.
					if (originalObjects == null) {
						synchronized (mLock) {
							originalObjects = new ArrayList(mObjects);
						}
					}
					
					FilterResults results = new FilterResults();
					// With no constraint, every saved row is returned as a fresh copy, so later
					// changes to the displayed list leave originalObjects untouched.
					if (constraint == null || constraint.length() == 0) {
						// allow any spots to show
						synchronized (mLock) {
							ArrayList setSpotsList = new ArrayList(originalObjects);
							results.values = setSpotsList;
							results.count = originalObjects.size();
						}
					} else {
						List<Object> spotObjects = new ArrayList<Object>();
						// The constraint is quoted so characters such as '.' or '*' match
						// literally; matching ignores case and can fall anywhere in the name, so
						// "caf" matches "Old Cafe".
						Pattern pattern = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE);
						synchronized (mLock) {
							for (Object object : originalObjects) {
								// Headers are kept whatever the constraint, while LoadMore, list
								// and description rows are dropped.
								if (object instanceof Header) {
									spotObjects.add(object);
								} 
								if (object instanceof Spot && pattern.matcher(((Spot) object).getName()).find()) {
									spotObjects.add((Spot) object);
								}
							}
						}
						
						// The search-for row is always appended last, even when no spot matched.
						SearchSpotPlaceholder searchFor = new SearchSpotPlaceholder(mContext.getString(R.string.search_for_x, constraint));
						spotObjects.add(searchFor);
						
						results.values = spotObjects;
						results.count = spotObjects.size();
					}
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Update the displayed set
					synchronized (mLock) {
						mObjects.clear();
						mObjects.addAll((List) results.values);
					}
					notifyDataSetChanged();
				}
			};
		}
		
		return filter;
	}
	
	/**
	 * Carries the text shown on the search-for row that the filter appends.
	 */
	private class SearchSpotPlaceholder {
		private String searchString;
		public SearchSpotPlaceholder(String string) {
			searchString = string;
		}
		public String getSearchString() {
			return searchString;
		}
	}
}
