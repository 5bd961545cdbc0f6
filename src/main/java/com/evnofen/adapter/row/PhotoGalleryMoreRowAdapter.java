/*
 * Provides the loading-more item for a photo strip and triggers the next load once per LoadMore
 * marker, using its executed flag to skip repeat binds.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evnofen.R;
import com.evnofen.activity.LoadMoreContext;
import com.evnofen.model.LoadMore;

public class PhotoGalleryMoreRowAdapter {
    
    public static void bindLoadMoreHolder(LoadMore loadMore, LoadMoreContext loadMoreContext) {

            if (!loadMore.isExecuted()) {
                loadMore.setExecuted(true);
                loadMoreContext.loadMore();
            }
        }
    
    public static View newView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // No holder is tagged, since the item has nothing to bind.
        return inflater.inflate(R.layout.item_photo_strip_loading_more, null);
    }
    
}
