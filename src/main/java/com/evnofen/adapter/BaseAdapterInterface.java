/*
 * Declares the single adapter call that helpers need to redraw a list's rows.
 */
package com.evnofen.adapter;

/**
 * The BaseAdapter operations that helpers such as FeedPhotoProcessor use, whether the adapter is
 * a BaseAdapter or a CursorAdapter.
 */
public interface BaseAdapterInterface {
    public void notifyDataSetChanged();
}
