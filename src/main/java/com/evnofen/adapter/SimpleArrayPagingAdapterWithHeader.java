package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.adapter.row.LoadMoreAdapter;
import com.evnofen.model.Header;
import com.evnofen.model.LoadMore;

import java.util.List;

/**
 * Paged list adapter with a header row at the top and a LoadMore row at the end while more pages
 * exist; subclasses only create and bind the ordinary item rows.
 */
public abstract class SimpleArrayPagingAdapterWithHeader extends EvnofenGenericArrayAdapter {
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_LOAD_MORE = 2;
    private static final int ITEM_TYPE_BASE_ITEM = 3;
    
    protected final LoadMoreContext mLoadMoreContext;

    public SimpleArrayPagingAdapterWithHeader(Context context, LoadMoreContext loadMoreContext) {
        super(context);
        mLoadMoreContext = loadMoreContext;
    }

    @Override protected View newView(Context context, int position) {
        View view = null;
        switch (getItemViewType(position)) {
        case ITEM_TYPE_HEADER:
            view = HeaderLightRowAdapter.newHeaderView(context);
            break;

        case ITEM_TYPE_LOAD_MORE:
            view = LoadMoreAdapter.newView(context);
            break;

        case ITEM_TYPE_BASE_ITEM:
            view = newItemView(context);
            break;
        }
        
        return view;
    }
    
    protected abstract View newItemView(Context context);

    @Override protected void bindView(View v, Context context, int position) {
        switch (getItemViewType(position)) {
        case ITEM_TYPE_HEADER:
            HeaderLightRowAdapter.bindHeaderViewHolder((HeaderLightRowAdapter.HeaderViewHolder) v.getTag(), (Header) getItem(position));
            break;
            
        case ITEM_TYPE_LOAD_MORE:
            LoadMoreAdapter.bindView((LoadMoreAdapter.LoadMoreHolder) v.getTag(), (LoadMore) getItem(position), context, mLoadMoreContext);
            break;
            
        case ITEM_TYPE_BASE_ITEM:
            bindNewItemView(v, context, position);
            break;
        }
    }
    
    protected abstract void bindNewItemView(View v, Context context, int position);

    /**
     * Four types are reported though only 1 to 3 are returned, because Android requires every
     * returned type to be less than this count.
     */
    @Override public int getViewTypeCount() {
        return 4;
    }
    
    /**
     * The row type comes from the class of the stored object, so a Header or LoadMore placed in
     * mObjects always gets the header or load-more view, whatever the subclass adds.
     */
    @Override public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof Header) {
            return ITEM_TYPE_HEADER;
        } else if (object instanceof LoadMore) {
            return ITEM_TYPE_LOAD_MORE;
        } else {
            return ITEM_TYPE_BASE_ITEM;
        }
    }
    
    /**
     * Only ordinary items can be clicked; header and load-more rows are disabled.
     */
    @Override public boolean isEnabled(int position) {
        return getItemViewType(position) == ITEM_TYPE_BASE_ITEM;
    }

    /**
     * Look at LoadMoreContext associated with this instance to determine if it's a 
     * page 1 or 2 or ... Clears out the array if it's page 1.
     * 
     * Add's new items and a header row (if first page)
     * 
     * Also adds a LoadMore row if there are more pages. 
     * 
     * @param items list of items to add
     * @param headerTitle title of the header row added on the first page
     */
    public void addItems(List items, String headerTitle) {
        // The first page replaces the whole list, so stale rows from an earlier load are dropped
        // and a fresh header goes in first.
        if (mLoadMoreContext.isFirstPage()) {
            mObjects.clear();
            mObjects.add(new Header(headerTitle));

        } else if (mObjects.size() > 0 &&
                   mObjects.get(mObjects.size() - 1) instanceof LoadMore) {

            // there is a LoadMore item at the end of the list. Take it off, we
            // probably add it back if there are more pages left
            mObjects.remove(mObjects.size() - 1);
        }

        // On a later page the old trailing LoadMore has already been taken off, so the new items
        // follow the last real item.
        mObjects.addAll(items);

        // At most one LoadMore is ever present and it is always the last row.
        if (mLoadMoreContext.hasNextPage()) {
            mObjects.add(new LoadMore());
        }

        notifyDataSetChanged();
    }

}
