/*
 * Binds photo-strip thumbnails: newView inflates the item with an empty Holder tag, and bindView
 * stamps it with the photo's hash, shows a placeholder and loads the 100-square image through an
 * animating safe callback.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallbackWithAnimation;
import com.evnofen.model.Photo;
import com.evnofen.util.ImageCache;

public class SmallPhotoGalleryRowAdapter {
    
    public static void bindView(Context context, Holder holder, Photo photo) {
        
        holder.hashCode = photo.hashCode();
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_thumb_image_placeholder));
        ImageCache.getInstance(context).loadDrawable(photo.getPhotoUrlSet().getSquare_100(), new SafeImageCallbackWithAnimation(holder, photo));
    }
    
    public static View newView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_strip, null);
        Holder holder = new Holder();
        holder.imageView = (ImageView) view.findViewById(R.id.row_gallery_detail_photo_image_view);
        view.setTag(holder);
        return view;
    }
    
    /**
     * Adds no fields; it gives strip holders a type of their own on top of SimpleViewHolder's
     * imageView and hashCode.
     */
    public static class Holder extends SimpleViewHolder {
        
    }
}
