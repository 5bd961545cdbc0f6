package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.activity.LoadMoreContext;
import com.evnofen.model.LoadMore;
import com.evnofen.model.Photo;

import java.util.List;

public abstract class PhotoGalleryAdapter extends EvnofenGenericArrayAdapter {
	protected static final int ITEM_TYPE_PHOTO = 1;
	protected static final int ITEM_TYPE_LOAD_MORE = 2;
	
	/** Paging state; decides whether the list is reset and whether a load more item is appended */
	protected LoadMoreContext loadMoreContext;

	/**
	 * Create an adapter given a context and a loadMoreContext holding the paging state.
	 * @param context Context for this adapter
	 */
	public PhotoGalleryAdapter(Context context, LoadMoreContext loadMoreContext) {
		super(context);
		this.loadMoreContext = loadMoreContext;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3; // 0: invalid, 1: photo, 2: load more
	}
	
	@Override
	protected abstract void bindView(View view, Context context, int position);

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		int result = 0;
		if (item instanceof Photo) {
			result = ITEM_TYPE_PHOTO;
		} else if (item instanceof LoadMore) {
			result = ITEM_TYPE_LOAD_MORE;
		}
		return result;
	}
	
	@Override
	protected abstract View newView(Context context, int position);

	/**
	 * On the first page the list is replaced. On later pages the trailing load more marker is
	 * removed before appending, so at most one marker exists and it is always last.
	 */
	public void addPhotos(List<Photo> items) {
		if (this.loadMoreContext.isFirstPage()) {
			this.mObjects.clear();	
		} else {
			if (this.mObjects.size() > 0 && this.mObjects.get(this.mObjects.size() - 1) instanceof LoadMore) {
				this.mObjects.remove(this.mObjects.size() - 1);
			}			
		}
		this.mObjects.addAll(items);
		
		// The marker is added again only while more pages remain.
		if (this.loadMoreContext.hasNextPage()) {
			this.mObjects.add(new LoadMore());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, not a copy. Changes made through it skip
	 * notifyDataSetChanged.
	 */
	public List getListObjects() {
		return this.mObjects;
	}
}
