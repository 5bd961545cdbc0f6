/*
 * Supplies the item rows for SimpleArrayPagingAdapterWithHeader, which receives the
 * LoadMoreContext. newItemView creates a ListModelRowAdapter row. bindNewItemView binds the item
 * at a position, cast to ListModel, through the holder kept in that view's tag.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.ListModelRowAdapter;
import com.evnofen.model.ListModel;

/**
 * Adapter reading through a list of {@link ListModel}s.
 */
public class ListofListsAdapter extends SimpleArrayPagingAdapterWithHeader {
    
    public ListofListsAdapter(Context context, LoadMoreContext loadMoreContext) {
        super(context, loadMoreContext);
    }

    @Override
    protected View newItemView(Context context) {
        return ListModelRowAdapter.newView(context);
    }

    @Override
    protected void bindNewItemView(View v, Context context, int position) {
        ListModelRowAdapter.bindView(context, (ListModelRowAdapter.Holder)v.getTag(), (ListModel)getItem(position));
    }
}
