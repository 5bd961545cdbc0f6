/*
 * Creates a search row whose single text view is cached in a SearchSpotViewHolder stored as the
 * view's tag, so bind can set the text on a reused row without looking the view up again.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;

public class ActionSearchRowAdapter {

	public static class SearchSpotViewHolder extends SimpleViewHolder{
		public TextView searchText;
	}
	
	public static View newView(Context mContext) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.row_action_search, null);
		SearchSpotViewHolder holder = new SearchSpotViewHolder();
		holder.searchText = (TextView) v.findViewById(R.id.row_action_search_spots_text_view);
		v.setTag(holder);
		return v;
	}
	
	public static void bind(SearchSpotViewHolder holder, String searchText) {
		holder.searchText.setText(searchText);
	}
}
