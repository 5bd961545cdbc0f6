/*
 * Shows mixed search results (spots, lists, users and guides) in one list. The first item of each
 * run of same-kind results is drawn as a section-header row, and a Header item is drawn as a
 * no-results row. getItemViewType works out the type from the current item and the one before it.
 * newView builds the row for that type, and bindView fills it, passing whether the item is the
 * last one before the kind changes. setItems swaps in a new result list and refreshes the list.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.adapter.row.HeaderSimpleRowAdapter;
import com.evnofen.adapter.row.UniversalSearchRowAdapter;
import com.evnofen.model.Guide;
import com.evnofen.model.Header;
import com.evnofen.model.ListModel;
import com.evnofen.model.Spot;
import com.evnofen.model.User;

import java.util.ArrayList;
import java.util.List;

public class UniversalSearchAdapter extends EvnofenGenericArrayAdapter {

    public static final int ITEM_TYPE_SPOT_HEADER = 1;
    public static final int ITEM_TYPE_USER_HEADER = 2;
    public static final int ITEM_TYPE_LIST_HEADER = 3;
    public static final int ITEM_TYPE_GUIDE_HEADER = 4;
    public static final int ITEM_TYPE_USER_NORMAL = 5;
    public static final int ITEM_TYPE_SPOT_NORMAL = 6;
    public static final int ITEM_TYPE_LIST_NORMAL = 7;
    public static final int ITEM_TYPE_GUIDE_NORMAL = 8;
    public static final int ITEM_TYPE_NO_RESULTS = 9;
    
    public UniversalSearchAdapter(Context context) {
        super(context);
        
        // Starts with an empty list, so the adapter can be counted and drawn before setItems is
        // first called.
        mObjects = new ArrayList<Object>();
    }

    /**
     * Keeps the given list by reference instead of copying it, then tells the list view that the
     * data has changed.
     */
    public void setItems(List<Object> items) {
        mObjects = items;
        notifyDataSetChanged();
    }
    
    @Override
    protected View newView(Context context, int position) {
        View v = null;
        
        int type = getItemViewType(position);
        switch(type) {
        case ITEM_TYPE_SPOT_HEADER:
        case ITEM_TYPE_USER_HEADER:
        case ITEM_TYPE_LIST_HEADER:
        case ITEM_TYPE_GUIDE_HEADER:
        case ITEM_TYPE_USER_NORMAL:
        case ITEM_TYPE_SPOT_NORMAL:
        case ITEM_TYPE_LIST_NORMAL:
        case ITEM_TYPE_GUIDE_NORMAL: {
            v = UniversalSearchRowAdapter.newView(context, type);
            break;
        }
        case ITEM_TYPE_NO_RESULTS: {
            v = HeaderSimpleRowAdapter.newHeaderSimpleView(context);
            break;
        }
        default: {
            break;
        } }
        
        return v;
    }
    
    @Override
    protected void bindView(View v, Context context, int position) {
        
        Object nextItem = null;
        
        // The last position has no next item, so nextItem stays null.
        if (position + 1 < getCount()) {
            nextItem = getItem(position + 1);
        }
        
        boolean onlyItemInSection = false;
        // True when the next item is missing or of a different runtime class; for [Spot, Spot,
        // User] this gives false, true, true.
        if (nextItem == null || getItem(position).getClass() != nextItem.getClass()) {
            onlyItemInSection = true;
        }
        
        int type = getItemViewType(position);
        switch(type) {
        // Header and normal variants of each kind bind through the same row method, and the last
        // argument says which one it is.
        case ITEM_TYPE_SPOT_HEADER: 
            UniversalSearchRowAdapter.bindViewSpot(context, 
                                              (UniversalSearchRowAdapter.Holder)v.getTag(), 
                                              (Spot)getItem(position),
                                              onlyItemInSection, true);
            break;
        case ITEM_TYPE_SPOT_NORMAL: 
            UniversalSearchRowAdapter.bindViewSpot(context, 
                                              (UniversalSearchRowAdapter.Holder)v.getTag(), 
                                              (Spot)getItem(position),
                                              onlyItemInSection, false);
            break;
        case ITEM_TYPE_USER_HEADER: 
            UniversalSearchRowAdapter.bindViewUser(context, 
                                              (UniversalSearchRowAdapter.Holder)v.getTag(), 
                                              (User)getItem(position),
                                              onlyItemInSection, true);
            break;
        case ITEM_TYPE_USER_NORMAL: 
            UniversalSearchRowAdapter.bindViewUser(context, 
                                              (UniversalSearchRowAdapter.Holder)v.getTag(), 
                                              (User)getItem(position),
                                              onlyItemInSection, false);
            break;
        case ITEM_TYPE_LIST_HEADER: 
            UniversalSearchRowAdapter.bindViewList(context, 
                                              (UniversalSearchRowAdapter.Holder)v.getTag(), 
                                              (com.evnofen.model.ListModel)getItem(position),
                                              onlyItemInSection, true);
            break;
        case ITEM_TYPE_LIST_NORMAL: 
            UniversalSearchRowAdapter.bindViewList(context, 
                                              (UniversalSearchRowAdapter.Holder)v.getTag(), 
                                              (com.evnofen.model.ListModel)getItem(position),
                                              onlyItemInSection, false);
            break;
        case ITEM_TYPE_GUIDE_HEADER:
            UniversalSearchRowAdapter.bindViewGuide(context, 
                                              (UniversalSearchRowAdapter.Holder)v.getTag(), 
                                              (Guide)getItem(position),
                                              onlyItemInSection, true);
            break;
        case ITEM_TYPE_GUIDE_NORMAL:
            UniversalSearchRowAdapter.bindViewGuide(context, 
                                              (UniversalSearchRowAdapter.Holder)v.getTag(), 
                                              (Guide)getItem(position),
                                              onlyItemInSection, false);
            break;
        // Only Header items get this type, so the cast here matches what getItemViewType checked.
        case ITEM_TYPE_NO_RESULTS:
            HeaderSimpleRowAdapter.HeaderSimpleViewHolder holder = (HeaderSimpleRowAdapter.HeaderSimpleViewHolder)v.getTag();
            Header header = (Header)getItem(position);
            HeaderSimpleRowAdapter.bindHeaderSimpleViewHolder(holder, header);
        }
    }
    
    /**
     * Covers ids 0 to 9: the nine declared types plus 0 for unrecognised items.
     */
    public int getViewTypeCount() {
        return 10;
    }
    
    /**
     * Header checks come first: an item is a section header when it is first in the list or the
     * item before it is of a different kind. For [Spot, Spot, User, Guide, Guide] this gives 1, 6,
     * 2, 4, 8, and an item of any other class stays 0.
     */
    public int getItemViewType(int position) {
        int viewType = 0;
        
        Object currentItem = getItem(position);
        Object previousItem = null;
        
        if (position > 0) {
            previousItem = getItem(position - 1);
        }
        
        if (currentItem instanceof Spot 
                && (previousItem == null || !(previousItem instanceof Spot))) {
            viewType = ITEM_TYPE_SPOT_HEADER;
        } else if (currentItem instanceof ListModel 
                && (previousItem == null || !(previousItem instanceof ListModel))) {
            viewType = ITEM_TYPE_LIST_HEADER;
        } else if (currentItem instanceof User 
               && (previousItem == null || !(previousItem instanceof User))) {
            viewType = ITEM_TYPE_USER_HEADER;
        } else if (currentItem instanceof Guide
               && (previousItem == null || !(previousItem instanceof Guide))) {
            viewType = ITEM_TYPE_GUIDE_HEADER;
        } else if (currentItem instanceof Spot) {
            viewType = ITEM_TYPE_SPOT_NORMAL;
        } else if (currentItem instanceof ListModel) {
            viewType = ITEM_TYPE_LIST_NORMAL;
        } else if (currentItem instanceof Guide) {
            viewType = ITEM_TYPE_GUIDE_NORMAL;
        } else if (currentItem instanceof User) {
            viewType = ITEM_TYPE_USER_NORMAL;
        } else if (currentItem instanceof Header) {
            viewType = ITEM_TYPE_NO_RESULTS;
        }
        
        return viewType;
    }
}
