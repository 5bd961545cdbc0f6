/*
 * Supplies rows for PhotoGalleryAdapter. Positions of view type 1 get a photo gallery item view
 * bound to a Photo. Positions of type 2 get a "load more" row bound to a LoadMore with the
 * inherited loadMoreContext.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.View;

import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.PhotoGalleryItemAdapter;
import com.evnofen.adapter.row.PhotoGalleryMoreRowAdapter;
import com.evnofen.model.LoadMore;
import com.evnofen.model.Photo;

public class LargePhotoGalleryAdapter extends PhotoGalleryAdapter {
  public LargePhotoGalleryAdapter(Context context, LoadMoreContext loadMoreContext) {
    super(context, loadMoreContext);
  }

  @Override
  protected View newView(Context context, int position) {
    View view = null;

    // Type values come from the inherited getItemViewType; any other value leaves view null.
    switch (getItemViewType(position)) {
      case 1:
        view = PhotoGalleryItemAdapter.newView(context);
        break;
      case 2:
        view = PhotoGalleryMoreRowAdapter.newView(context);
        break;
    }

    return view;
  }

  @Override
  protected void bindView(View v, Context context, int position) {
    switch (getItemViewType(position)) {
      case 1:
        PhotoGalleryItemAdapter.bindView((SimpleViewHolder) v.getTag(), (Photo) getItem(position), context);
        break;

      case 2:
        // This binder receives only the LoadMore item and context, not the view or its holder.
        PhotoGalleryMoreRowAdapter.bindLoadMoreHolder((LoadMore) getItem(position), loadMoreContext);
        break;
    }
  }
}
