/*
 * Shows each item as one row of text, using ListSelectorRowAdapter both to create and to bind
 * rows. The text is the item's toString value. Every position is enabled, and the view type is 2
 * for ListModel items and 1 for anything else.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.adapter.row.ListSelectorRowAdapter;
import com.evnofen.model.ListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that displays the given {@link ListModel}s for selection.
 */
public class ListSelectorAdapter extends EvnofenGenericArrayAdapter {
    public static final int ITEM_TYPE_NEW_LIST = 1;
    public static final int ITEM_TYPE_LIST_ITEM = 2;

    public ListSelectorAdapter(Context context, List<ListModel> listModels) {
        super(context);
        addLists(listModels);
    }

    private void addLists(List<ListModel> listModels) {
        // Replaces the inherited list rather than appending, so earlier contents are dropped; a
        // null listModels makes addAll throw.
        mObjects = new ArrayList<Object>();
        mObjects.addAll(listModels);
        notifyDataSetChanged();
    }

    @Override
    protected View newView(Context context, int position) {
        return ListSelectorRowAdapter.newView(context);
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        // The row label is whatever toString returns for the item at this position.
        ListSelectorRowAdapter.bindView((ListSelectorRowAdapter.Holder) v.getTag(), getItem(position).toString());
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof ListModel) return ITEM_TYPE_LIST_ITEM;
        else return ITEM_TYPE_NEW_LIST;
    }


    /**
     * Its toString returns the given text, so bindView would show that text as the label and
     * getItemViewType would give it type 1.
     */
    private static class NewListPlaceHolder {
        private final String textString;

        public NewListPlaceHolder(String textString) {
            this.textString = textString;
        }

        @Override
        public String toString() {
            return textString;
        }
    }
}
