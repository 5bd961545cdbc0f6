/*
 * Creates and fills a large guide-card row with the guide's postcard image. newView inflates the
 * same card layout that GuideCardLoadingRowAdapter uses and stores a Holder as the tag. bindView
 * records the guide's hash, shows the large placeholder, then requests the large postcard image
 * from ImageCache, passing a SafeImageCallbackWithAnimation the holder and guide.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallbackWithAnimation;
import com.evnofen.model.Guide;
import com.evnofen.util.ImageCache;

public class GuideCardRowAdapter {
    
    
    public static class Holder extends SimpleViewHolder {
        
        
    }

    public static void bindView(Holder holder, Guide guide, Context context) {
        holder.hashCode = guide.hashCode();

        holder.imageView.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.bg_guide_placeholder_large));

        ImageCache.getInstance(context).loadDrawable(guide.getPostcardImageUrlLarge(),
                new SafeImageCallbackWithAnimation(holder, guide));
    }

    public static View newView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_guide_card_large, null);
        Holder holder = new Holder();
        holder.imageView = (ImageView) v.findViewById(R.id.row_guide_card_image_view);
        v.setTag(holder);
        return v;
    }

}
