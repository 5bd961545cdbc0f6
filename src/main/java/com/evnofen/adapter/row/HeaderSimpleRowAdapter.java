/*
 * Provides a single-message row built from the universal-search no-results layout. It reuses a
 * recycled view when one is given and binds the Header's message to the cached text view.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.model.Header;
import com.evnofen.util.ViewUtils;

public class HeaderSimpleRowAdapter {
	
	public static class HeaderSimpleViewHolder {
		TextView message;
	}
	
	public static View getHeaderSimpleView(Header header, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newHeaderSimpleView(parent.getContext());
		} 
		
		// Runs for new and recycled views alike; a recycled convertView must carry a
		// HeaderSimpleViewHolder tag from newHeaderSimpleView, or the cast fails with
		// ClassCastException.
		bindHeaderSimpleViewHolder((HeaderSimpleViewHolder) convertView.getTag(), header);
			
		return convertView;
	}
	
	public static View newHeaderSimpleView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.row_universal_search_no_results, null);
		HeaderSimpleViewHolder holder = new HeaderSimpleViewHolder();
		holder.message = (TextView) v.findViewById(R.id.row_universal_search_no_results);
		v.setTag(holder);
		return v; 
	}
	
	public static void bindHeaderSimpleViewHolder(HeaderSimpleViewHolder holder, Header header) {
		ViewUtils.setTextOrHide(holder.message, header.getMessage());
	}
}
