/*
 * Fills the plain item rows of the header-and-paging list with spot category rows. The base class
 * still builds and binds the header and load-more rows, and hands every other position to the two
 * methods here.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.SpotCategoryRowAdapter;
import com.evnofen.model.SpotCategory;

public class SpotCategoryAdapter extends SimpleArrayPagingAdapterWithHeader {

    public SpotCategoryAdapter(Context context, LoadMoreContext loadMoreContext) {
        super(context, loadMoreContext);
    }

    @Override
    protected View newItemView(Context context) {
        return SpotCategoryRowAdapter.newView(context);
    }

    @Override
    protected void bindNewItemView(View v, Context context, int position) {
        // The base class routes only items that are neither Header nor LoadMore here, so every
        // item passed to addItems must be a SpotCategory.
        SpotCategoryRowAdapter.bindHolder(context, (com.evnofen.adapter.row.SpotCategoryRowAdapter.ViewHolder) v.getTag(), (SpotCategory) getItem(position));
    }

}
