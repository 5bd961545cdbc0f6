/*
 * Supplies a large guide-card row that shows only a placeholder: newView inflates the card layout
 * and keeps its image view in a Holder tag, and bindView sets that image to the large guide
 * placeholder without loading anything.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;

public class GuideCardLoadingRowAdapter {

    public static class Holder extends SimpleViewHolder {
    }

    public static void bindView(Holder holder, Context context) {
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_guide_placeholder_large));
    }

    public static View newView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_guide_card_large, null);
        Holder holder = new Holder();
        holder.imageView = (ImageView) v.findViewById(R.id.row_guide_card_image_view);
        v.setTag(holder);
        return v;
    }

}
