/*
 * Backs a list from a cursor in which each row has a "type" column. That value picks a spot row,
 * one of two section headers, an add-spot action or a search action. newView, bindView and
 * getItemViewType all read this same value, and isEnabled uses it to decide which rows can be
 * clicked. The two header titles come from string resources, and the search row also reads a
 * "query" column.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.row.ActionRowAdapter;
import com.evnofen.adapter.row.ActionSearchRowAdapter;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.adapter.row.SpotRowAdapter;
import com.evnofen.model.Header;
import com.evnofen.model.Spot;

public class SpotCursorAdapter extends CursorAdapter {
    /**
     * These codes must match the values stored in the cursor's "type" column; they also serve as
     * the list's view type ids.
     */
    public static final int ROW_SPOT = 1;
    public static final int ROW_VISITED_HEADER = 2;
    public static final int ROW_NOT_VISITED_HEADER = 3;
    public static final int ROW_ADD_SPOT = 4;
    public static final int ROW_SEARCH_SPOT = 5;

    /**
     * The list needs each view type to be less than the type count, and 6 leaves room for codes 1
     * to 5.
     */
    private static final int ROW_TYPE_COUNT = 6;

    /**
     * getCount and getItemViewType read this cursor, the one given to the constructor, directly.
     */
    private final Cursor mCursor;
    private static final String ROW_COLUMN_TYPE = "type";

    private Context mContext;

    public SpotCursorAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mCursor = c;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // CursorAdapter moves the cursor to the row's position before it calls newView and
        // bindView, so this reads that row's type.
        switch (cursor.getInt(cursor.getColumnIndex(ROW_COLUMN_TYPE))) {
            case ROW_SPOT: {
                return SpotRowAdapter.newView(context);
            }

            case ROW_ADD_SPOT: {
                return ActionRowAdapter.newView(mContext);
            }

            // Both header kinds share one layout; only bindView sets their different titles.
            case ROW_VISITED_HEADER:
            case ROW_NOT_VISITED_HEADER: {
                return HeaderLightRowAdapter.newHeaderView(context);
            }

            case ROW_SEARCH_SPOT: {
                return ActionSearchRowAdapter.newView(mContext);
            }
        }

        // Any type value not listed above gets this layout. bindView has no case for such values,
        // so these rows are left as inflated.
        return LayoutInflater.from(context).inflate(R.layout.row_where_are_you, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        switch (cursor.getInt(cursor.getColumnIndex(ROW_COLUMN_TYPE))) {
            case ROW_SPOT: {
                SpotRowAdapter.SpotViewHolder holder = (SpotRowAdapter.SpotViewHolder) view.getTag();
                // The Spot is read from the current cursor row.
                Spot spot = Spot.fromCursor(cursor);
                SpotRowAdapter.bindSpotHolder(holder, spot, true, context);
                break;
            }
            
            case ROW_ADD_SPOT: {
                ActionRowAdapter.bind((ActionRowAdapter.ActionRowHolder) view.getTag(), mContext.getResources().getDrawable(R.drawable.glyph_button_add), 
                        mContext.getString(R.string.add_a_spot));
                break;
            }
            
            case ROW_SEARCH_SPOT: {
                // Rows of the search type must carry a "query" column, whose text is inserted into
                // the search label.
                String searchQuery = cursor.getString(cursor.getColumnIndex("query"));
                ActionSearchRowAdapter.bind((ActionSearchRowAdapter.SearchSpotViewHolder) view.getTag(),
                        mContext.getString(R.string.search_for_x, searchQuery));
                break;
            }

            // The cursor supplies only the row type for headers; the title text comes from
            // resources.
            case ROW_VISITED_HEADER: {
                HeaderLightRowAdapter.HeaderViewHolder holder = (HeaderLightRowAdapter.HeaderViewHolder) view.getTag();
                String visitedSpots = context.getString(R.string.visited_spots);
                HeaderLightRowAdapter.bindHeaderViewHolder(holder, new Header(visitedSpots));
                break;
            }

            case ROW_NOT_VISITED_HEADER: {
                HeaderLightRowAdapter.HeaderViewHolder holder = (HeaderLightRowAdapter.HeaderViewHolder) view.getTag();
                String otherNearbySpots = context.getString(R.string.other_nearby_spots);
                HeaderLightRowAdapter.bindHeaderViewHolder(holder, new Header(otherNearbySpots));
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    static class HeaderViewHolder extends SimpleViewHolder {
        public TextView firstLine;

        @Override
        public boolean equals(Object o) {
            // Two holders are equal when they are both exactly this class and hold the same
            // hashCode field. This matches hashCode(), which returns that field.
            return o != null && o.getClass() == HeaderViewHolder.class && ((HeaderViewHolder) o).hashCode == this.hashCode;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return ROW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Repositions the shared cursor as a side effect, so reading a view type moves the cursor
        // to that position.
        mCursor.moveToPosition(position);
        return mCursor.getInt(mCursor.getColumnIndex(ROW_COLUMN_TYPE));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows and rows of unknown type are disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only spot, add-spot and search rows can be clicked; headers and any other type fall
        // through to false.
        switch (getItemViewType(position)) {
            case ROW_SPOT:
            case ROW_ADD_SPOT:
            case ROW_SEARCH_SPOT:
                return true;
        }
        return false;
    }
}
