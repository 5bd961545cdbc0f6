/*
 * Plugs highlight summary rows into SimpleArrayPagingAdapterWithHeader: item views are created
 * through HighlightSummaryRowAdapter, and the Highlight at a position is bound to them together
 * with the listing type fixed at construction.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.HighlightSummaryRowAdapter;
import com.evnofen.model.Highlight;

public class HighlightSummaryAdapter extends SimpleArrayPagingAdapterWithHeader {

    /**
     * Passed unchanged to every row bind and fixed for the adapter's lifetime.
     */
    private final int highlightListingType;

    public HighlightSummaryAdapter(Context context, LoadMoreContext loadMoreContext, int highlightListingType) {
        super(context, loadMoreContext);
        this.highlightListingType = highlightListingType;
    }

    @Override
    protected View newItemView(Context context) {
        return HighlightSummaryRowAdapter.newView(context);
    }

    @Override
    protected void bindNewItemView(View v, Context context, int position) {
        // The item at this position must be a Highlight and the view's tag a
        // HighlightSummaryRowAdapter.Holder, or the casts throw.
        HighlightSummaryRowAdapter.bind((HighlightSummaryRowAdapter.Holder) v.getTag(), (Highlight) getItem(position), context, highlightListingType);
    }
}
