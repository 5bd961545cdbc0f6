/*
 * Pages a list of pins under a header. Row creation and binding are delegated to PinRowAdapter,
 * and each view's tag must be a PinRowAdapter.Holder.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.PinRowAdapter;
import com.evnofen.model.Pin;

public class PinAdapter extends SimpleArrayPagingAdapterWithHeader {

	public PinAdapter(Context context, LoadMoreContext loadMoreContext) {
		super(context, loadMoreContext);
	}
	
	@Override
	protected View newItemView(Context context) {
		return PinRowAdapter.newView(context);
	}

	@Override
	protected void bindNewItemView(View v, Context context, int position) {
		PinRowAdapter.bind((PinRowAdapter.Holder) v.getTag(), (Pin) getItem(position), context);
	}

}
