/*
 * Implements the count, item and id calls over one object list, plus removal by item, leaving only
 * row creation and binding to subclasses.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over mObjects. Subclasses create a row for a position in newView and fill it in
 * bindView; a recycled row is only bound again.
 */
public abstract class EvnofenGenericArrayAdapter extends BaseAdapter implements BasicOperationsAdapter {

    private final Context mContext;

    /**
     * Filled by subclasses; the positions passed to newView and bindView index into it.
     */
    protected List<Object> mObjects = new ArrayList<Object>();

    public EvnofenGenericArrayAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so after a removal every row below it takes a new id.
        return position;
    }

    /**
     * Relies on the list handing back only a convertView of the same view type as the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView == null ? newView(mContext, position) : convertView;
        bindView(v, mContext, position);
        return v;
    }

    protected abstract View newView(Context context, int position);

    protected abstract void bindView(View v, Context context, int position);

    /**
     * Removes the first item equal to the given one and redraws the list.
     */
    @Override
    public void removeItem(Object item) {
        // Uses equals; when no item matches, the list stays as it was but the redraw still
        // happens.
        mObjects.remove(item);
        notifyDataSetChanged();
    }
}
