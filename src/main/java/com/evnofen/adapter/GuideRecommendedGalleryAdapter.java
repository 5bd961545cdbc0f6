/*
 * Feeds the recommended-guides gallery, starting with a single loading card and switching to guide
 * cards once setGuides supplies a list. getView creates a view only when none is recycled, then
 * binds it on every call. newView and bindView both choose the card helper from the type of the
 * item at the position. Only guide cards report themselves as enabled.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnofen.adapter.row.GuideCardLoadingRowAdapter;
import com.evnofen.adapter.row.GuideCardRowAdapter;
import com.evnofen.model.Guide;

import java.util.ArrayList;
import java.util.List;

public class GuideRecommendedGalleryAdapter extends BaseAdapter {

	public static final int ITEM_TYPE_GUIDE = 1;
	public static final int ITEM_TYPE_LOADING = 2;

	private Context mContext;

	/**
	 * Starts as one LoadingPlaceholder; setGuides replaces it with the caller's list.
	 */
	private List mObjects;

	public GuideRecommendedGalleryAdapter(Context context) {
		this.mContext = context;
		mObjects = new ArrayList();
		mObjects.add(new LoadingPlaceholder());
	}

	public View newView(Context context, int position) {
		View view = null;
		switch (getItemViewType(position)) {
		case ITEM_TYPE_GUIDE:
			view = GuideCardRowAdapter.newView(context);
			break;
		case ITEM_TYPE_LOADING:
			view = GuideCardLoadingRowAdapter.newView(context);
			break;
		}
		return view;
	}

	public void bindView(View view, Context context, int position) {
		switch (getItemViewType(position)) {
		case ITEM_TYPE_GUIDE:
			GuideCardRowAdapter.bindView((GuideCardRowAdapter.Holder) view.getTag(), (Guide) getItem(position), context);
			break;
		case ITEM_TYPE_LOADING:
			GuideCardLoadingRowAdapter.bindView((GuideCardLoadingRowAdapter.Holder) view.getTag(), context);
			break;
		}
	}

	public void setGuides(List<Guide> result) {
		// Kept by reference, not copied; an empty list leaves the gallery with no cards, not even
		// the loading card.
		mObjects = result;
		notifyDataSetChanged();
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
		if (convertView == null) {
			// A recycled view is reused as is, so it must come from the same view type for the tag
			// cast in bindView.
			v = newView(mContext, position);
		} else {
			v = convertView;
		}
		bindView(v, mContext, position);
		return v;
	}

	@Override
	public int getItemViewType(int position) {
		Object object = mObjects.get(position);
		if (object instanceof Guide) {
			return ITEM_TYPE_GUIDE;
		} else if (object instanceof LoadingPlaceholder) {
			return ITEM_TYPE_LOADING;
		} else {
			return ITEM_TYPE_LOADING;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Ids 1 and 2 must stay below this count.
		return 3;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		switch (getItemViewType(position)) {
		case ITEM_TYPE_GUIDE:
			enabled = true;
		}
		return enabled;
	}

	/**
	 * Marker object that makes getItemViewType report a loading card.
	 */
	private class LoadingPlaceholder {

	}
}
