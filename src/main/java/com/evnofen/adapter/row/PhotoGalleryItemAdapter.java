/*
 * Builds gallery pages that each show one photo: newView inflates the page with a SimpleViewHolder
 * tag, and bindView shows a centered placeholder and then loads the photo's 320x480 image through
 * StrictImageCache. GallerySafeImageCallback switches the view to FIT_CENTER just before the
 * loaded bitmap is set, so the placeholder keeps its own size while the photo is scaled to fit.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evnofen.R;
import com.evnofen.adapter.SafeViewHolder;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Photo;
import com.evnofen.util.StrictImageCache;
import com.evnofen.util.ViewUtils;

public class PhotoGalleryItemAdapter {
    public static View newView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_photo_gallery_item, null);
        SimpleViewHolder holder = new SimpleViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.photo_gallery_image_view);
        view.setTag(holder);
        return view;                
    }
    
    public static void bindView(SimpleViewHolder holder, Photo photo, Context context) {
        holder.hashCode = photo.hashCode();
        // CENTER is reset on every bind because a recycled view may still have FIT_CENTER from its
        // previous photo.
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
        ViewUtils.setDrawableOrHide(holder.imageView, context.getResources().getDrawable(R.drawable.bg_detail_image_placeholder));
        StrictImageCache.getInstance(context).loadDrawable(photo.getPhotoUrlSet().getHighRes320x480(), new GallerySafeImageCallback(holder, photo));
    }
    
    static class GallerySafeImageCallback extends SafeImageCallback {
        public GallerySafeImageCallback(SafeViewHolder holder, Object model) {
            super(holder, model);
        }
        
        @Override
        protected void safeSetDrawable(Bitmap bitmap, SafeViewHolder holder) {
            holder.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
            super.safeSetDrawable(bitmap, holder);
        }        
    }
}
