/*
 * Maps the rows of a cursor to list rows by reading an integer "type" column: 1 is a dark header,
 * 2 a nearby-guide row, 3 a gallery of recommended guides and 4 a guide list row built from the
 * cursor. newView and bindView read the type from the cursor they are handed, while
 * getItemViewType and isEnabled first move the stored cursor to the position. The gallery row
 * creates its gallery adapter once, hands it to the owning GuideActivity, and opens a guide detail
 * screen when a guide card is tapped.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.evnofen.R;
import com.evnofen.activity.GuideActivity;
import com.evnofen.activity.GuideDetailSpotsActivity;
import com.evnofen.adapter.row.GuideListRowAdapter;
import com.evnofen.adapter.row.HeaderDarkRowAdapter;
import com.evnofen.adapter.row.NearbyGuideRowAdapter;
import com.evnofen.model.Guide;
import com.evnofen.model.GuideCouple;
import com.evnofen.model.Header;
import com.evnofen.widget.CustomGallery;

public class GuideAdapter extends CursorAdapter {

	/**
	 * The same cursor passed to the superclass; getItemViewType repositions it, so its position
	 * changes whenever a type is looked up.
	 */
	private Cursor mCursor;
	private GuideActivity mContext;

	public GuideAdapter(GuideActivity context, Cursor c) {
		super(context, c);
		this.mCursor = c;
		this.mContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = null;
		switch (getItemViewTypeFromCursor(cursor)) {
		case 1:
			v = HeaderDarkRowAdapter.newView(context);
			break;
		case 2:
			v = NearbyGuideRowAdapter.newView(context);
			break;
		case 3:
			LayoutInflater introInflater = LayoutInflater.from(context);
			v = introInflater.inflate(R.layout.row_guide_index_gallery_container, null);
			break;
		case 4:
			v = GuideListRowAdapter.newView(context);
			break;
		}
		return v;
	}

	@Override
	public int getViewTypeCount() {
		// Type ids 1 to 4 must stay below this count.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		mCursor.moveToPosition(position);
		return getItemViewTypeFromCursor(mCursor);
	}
	
	private int getItemViewTypeFromCursor(Cursor cursor) {
		// Read by column name on every call, so every row of the query has to include a "type"
		// column.
		return cursor.getInt(cursor.getColumnIndex("type"));
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		// Only type 2 rows, the nearby guides, are clickable; headers, the gallery row and guide
		// list rows are not.
		switch (getItemViewType(position)) {
		case 2:
			enabled = true;
			break;
		}
		return enabled;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		switch (getItemViewTypeFromCursor(cursor)) {
		case 1:
			// The header text comes from the row's "header_text" column.
			HeaderDarkRowAdapter.bind((HeaderDarkRowAdapter.HeaderViewHolder) v.getTag(), new Header(cursor.getString(cursor
					.getColumnIndex("header_text"))));
			break;
		case 3:
			bindCardGalleryRow(v, context);
			break;
		case 4:
			GuideListRowAdapter.bindView(context, (GuideListRowAdapter.Holder) v.getTag(),
					GuideCouple.fromCursor(cursor));
			break;
		}
	}
	
	private void bindCardGalleryRow(View v, final Context context) {
		final CustomGallery gallery = (CustomGallery) v.findViewById(R.id.row_gallery);
		// The gallery adapter and click listener are set only on the first bind of this gallery
		// view; a recycled gallery row keeps its existing adapter, so the activity receives one
		// adapter per gallery view.
		if (gallery.getAdapter() == null) {
			final GuideRecommendedGalleryAdapter adapter = new GuideRecommendedGalleryAdapter(context);
			gallery.setAdapter(adapter);
			mContext.setGuideRecommendedGalleryAdapter(adapter);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps on the loading card are ignored; a guide card opens the detail screen
					// with the guide's URL under "GUIDE_URL".
					if (adapter.getItemViewType(position) == GuideRecommendedGalleryAdapter.ITEM_TYPE_GUIDE) {
						Intent guideDetailIntent = new Intent(context, GuideDetailSpotsActivity.class);
						guideDetailIntent.putExtra("GUIDE_URL", ((Guide) parent.getAdapter().getItem(position))
								.getUrl());
						context.startActivity(guideDetailIntent);
					}
				}
			});
		}
		
	}

}
