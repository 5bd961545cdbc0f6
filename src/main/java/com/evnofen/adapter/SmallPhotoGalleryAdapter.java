/*
 * Shows a horizontal strip of photos with a trailing "more" cell, choosing row views by the type
 * number the base class reports for each position. newView builds the row for that type, and
 * bindView fills it, treating type 1 items as Photo and type 2 items as LoadMore. After photos are
 * added, and only on the first page, the gallery's left margin is set to a negative value so that
 * the strip starts near the left edge of its parent.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.evnofen.R;
import com.evnofen.activity.LoadMoreContext;
import com.evnofen.activity.SmallPhotoGalleryContext;
import com.evnofen.adapter.row.PhotoGalleryMoreRowAdapter;
import com.evnofen.adapter.row.SmallPhotoGalleryRowAdapter;
import com.evnofen.model.LoadMore;
import com.evnofen.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class SmallPhotoGalleryAdapter extends PhotoGalleryAdapter {

    private final SmallPhotoGalleryContext galleryContext;

    public SmallPhotoGalleryAdapter(Context context, LoadMoreContext loadMoreContext,
        SmallPhotoGalleryContext galleryContext) {
        super(context, loadMoreContext);
        this.galleryContext = galleryContext;
        // The adapter starts with an empty row list.
        mObjects = new ArrayList<Object>();
    }

    @Override
    protected View newView(Context context, int position) {
        View view = null;
        switch (getItemViewType(position)) {
            case 1: {
                view = SmallPhotoGalleryRowAdapter.newView(context);
                break;
            }

            case 2: {
                view = PhotoGalleryMoreRowAdapter.newView(context);
                break;
            }
        }
        return view;
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                // The item is cast to Photo, so every position of type 1 must hold a Photo.
                SmallPhotoGalleryRowAdapter.bindView(context, (SmallPhotoGalleryRowAdapter.Holder) v.getTag(), (Photo) getItem(position));
                break;
            }

            case 2: {
                // Only the LoadMore item and the paging context are passed on here; the recycled
                // view itself is not touched.
                PhotoGalleryMoreRowAdapter.bindLoadMoreHolder((LoadMore) getItem(position), loadMoreContext);
                break;
            }
        }
    }

    @Override
    public void addPhotos(List<Photo> photos) {
        super.addPhotos(photos);
        // The alignment runs only for the first page, so adding later pages leaves the margin as
        // it is.
        if (loadMoreContext.isFirstPage()) {
            alignGalleryToLeft(galleryContext.getGalleryParentView(), galleryContext.getGallery());
        }
    }

    private static void alignGalleryToLeft(View parentView, Gallery gallery) {
        // getWidth returns 0 until the parent has been laid out, and a width of 0 falls into the
        // narrow branch below.
        int galleryWidth = parentView.getWidth();
        Resources r = parentView.getResources();
        int itemWidth = r.getDimensionPixelSize(R.dimen.photo_strip_size);
        int spacing = r.getDimensionPixelSize(R.dimen.tight_spacing);
        int offset;
        
        //shift the gallery left with a negative margin so the first item
        //sits at the left edge instead of the centre
        if (galleryWidth <= itemWidth) {
          //gallery no wider than one item
          offset = (galleryWidth / 2) - (itemWidth / 2) - spacing;
        } else {
          //gallery wider than one item
          offset = galleryWidth - itemWidth - (spacing * 2);
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        // Only the left margin changes; the top, right and bottom margins are written back with
        // their current values.
        mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
    }

}
