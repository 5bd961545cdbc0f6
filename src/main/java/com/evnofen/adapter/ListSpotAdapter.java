/*
 * Builds a paged list of spots for one list. Rows run in order: a list-info row holding the
 * ListModel, a header, the spots, then a trailing LoadMore row while more pages exist. addSpots
 * runs once per fetched page and reads the activity's isFirstPage and hasNextPage to decide
 * whether to reset or extend. newView and bindView both dispatch on getItemViewType, mapping each
 * item class to a row helper. Both mutators are synchronized on the adapter and end with
 * notifyDataSetChanged.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.R;
import com.evnofen.activity.ListActivity;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.adapter.row.ListInfoRowAdapter;
import com.evnofen.adapter.row.LoadMoreAdapter;
import com.evnofen.adapter.row.SpotRowAdapter;
import com.evnofen.model.Header;
import com.evnofen.model.ListModel;
import com.evnofen.model.LoadMore;
import com.evnofen.model.Spot;

import java.util.ArrayList;
import java.util.List;

public class ListSpotAdapter extends EvnofenGenericArrayAdapter {
    public static final int ITEM_TYPE_SPOT = 1;
    public static final int ITEM_TYPE_LOAD_MORE = 2;
    public static final int ITEM_TYPE_HEADER = 3;
    public static final int ITEM_TYPE_LIST_INFO = 4;

    /**
     * The same object passed to super; it supplies the paging state, the header string resource
     * and the load-more row binding.
     */
    private ListActivity mLoadMoreContext;
    private ListModel listModel; // this is info for the current list

    public ListSpotAdapter(ListActivity loadMoreContext, ListModel listModel) {
        super(loadMoreContext);
        mLoadMoreContext = loadMoreContext;
        this.listModel = listModel;
        mObjects = new ArrayList<Object>();
    }

    public synchronized void addSpots(List<Object> result) {
        // A first page clears every row, including the old list info and header, so a reload
        // rebuilds from scratch.
        if (mLoadMoreContext.isFirstPage()) {
            mObjects.clear();
        } else {
            // On later pages the trailing LoadMore row is dropped first, so the new spots follow
            // the previous ones directly.
            if (mObjects.size() > 0 && mObjects.get(mObjects.size() - 1) instanceof LoadMore) {
                mObjects.remove(mObjects.size() - 1);
            }
        }

        // the first page of a list should include info about this list, followed by a header, followed by spots
        if (mObjects.size() == 0 || (mObjects.size() == 1 && mObjects.get(0) instanceof LoadMore)) {
            // The list info row is the model held at this moment; bindList replaces both the field
            // and this stored entry.
            mObjects.add(listModel);
            Header header = new Header(mLoadMoreContext.getResources().getString(R.string.spots_in_list));
            mObjects.add(header);
        }
        // Page items are appended as given; anything that is not a Spot, LoadMore, Header or
        // ListModel gets view type 0.
        mObjects.addAll(result);

        //Check to see if it's the last page and add the loader if not
        if (mLoadMoreContext.hasNextPage()) {
            // Example: a first page of 3 spots with more to come gives 6 rows, [ListModel, Header,
            // s1, s2, s3, LoadMore]. A second page of 2 spots with none after removes the LoadMore
            // and ends as 7 rows, with s4 and s5 last.
            mObjects.add(new LoadMore());
        }
        
        notifyDataSetChanged();
    }

    @Override
    protected View newView(Context context, int position) {
        View view = null;

        switch(getItemViewType(position)) {
            case ITEM_TYPE_SPOT:
                view = SpotRowAdapter.newView(context);
                break;
            case ITEM_TYPE_LOAD_MORE:
                view = LoadMoreAdapter.newView(context);
                break;
            case ITEM_TYPE_HEADER:
                view = HeaderLightRowAdapter.newHeaderView(context);
                break;
            case ITEM_TYPE_LIST_INFO:
                view = ListInfoRowAdapter.newView(context);
                break;
        }

        return view;
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        switch(getItemViewType(position)) {
            case ITEM_TYPE_SPOT:
                SpotRowAdapter.bindSpotHolder((SpotRowAdapter.SpotViewHolder)v.getTag(), (Spot)getItem(position), false, context);
                break;
            case ITEM_TYPE_LOAD_MORE:
                LoadMoreAdapter.bindView((LoadMoreAdapter.LoadMoreHolder)v.getTag(), (LoadMore)getItem(position), context, mLoadMoreContext);
                break;
            case ITEM_TYPE_HEADER:
                HeaderLightRowAdapter.bindHeaderViewHolder((HeaderLightRowAdapter.HeaderViewHolder)v.getTag(), (Header)getItem(position));
                break;
            case ITEM_TYPE_LIST_INFO:
                ListInfoRowAdapter.bind((ListInfoRowAdapter.Holder)v.getTag(), context, (ListModel)getItem(position));
                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        // The count covers 0 for unrecognized items plus the four constants 1 to 4; it must exceed
        // the largest value getItemViewType returns.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;

        Object item = mObjects.get(position);
        if (item instanceof Spot) {
            type = ITEM_TYPE_SPOT;
        } else if (item instanceof LoadMore) {
            type = ITEM_TYPE_LOAD_MORE;
        } else if (item instanceof Header) {
            type = ITEM_TYPE_HEADER;
        } else if (item instanceof ListModel) {
            type = ITEM_TYPE_LIST_INFO;
        }

        return type;
    }

    /**
     * Replaces the field and the ListModel row already in the list, so the list info row shows
     * the new details.
     */
    public synchronized void bindList(ListModel updList) {
        listModel = updList;
        // Only the first ListModel row is replaced. If no page has been added yet, only the field
        // changes, and the next empty-list addSpots inserts it.
        for (int i = 0; i < mObjects.size(); i++) {
            if (mObjects.get(i) instanceof ListModel) {
                mObjects.set(i, updList);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
