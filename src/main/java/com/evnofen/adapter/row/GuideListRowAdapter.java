/*
 * Fills a row that shows two guides side by side, each as a small postcard image that opens
 * GuideDetailSpotsActivity when tapped. newView inflates the row and wires two frames and two
 * image views into a Holder, with one SimpleViewHolder per image. bindView binds the first guide
 * unconditionally and the second only when the GuideCouple has one, otherwise hiding that slot.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnofen.R;
import com.evnofen.activity.GuideDetailSpotsActivity;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallbackWithAnimation;
import com.evnofen.model.GuideCouple;
import com.evnofen.util.ImageCache;

public class GuideListRowAdapter {

    public static class Holder {
        FrameLayout row_guide_list_frame_1;
        FrameLayout row_guide_list_frame_2;
        /**
         * Created along with the Holder so newView can assign the image views straight into them;
         * each carries its own hash code for its own image callback.
         */
        SimpleViewHolder imageViewHolder1 = new SimpleViewHolder();
        SimpleViewHolder imageViewHolder2 = new SimpleViewHolder();
    }

    public static void bindView(final Context context, Holder holder, final GuideCouple guideCouple) {
        // getGuide1() must be non-null here, since it is dereferenced with no check.
        holder.imageViewHolder1.hashCode = guideCouple.getGuide1().hashCode();
        holder.imageViewHolder1.imageView.setImageDrawable(context.getResources().getDrawable(
                R.drawable.bg_guide_placeholder_small));
        ImageCache.getInstance(context).loadDrawable(
                guideCouple.getGuide1().getPostCardImageUrlSmall(),
                new SafeImageCallbackWithAnimation(holder.imageViewHolder1, guideCouple.getGuide1()));
        // The listener reads the URL at tap time from the final guideCouple captured at bind time
        // and sends it under the extra key GUIDE_URL; rebinding the row replaces the listener.
        holder.imageViewHolder1.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GuideDetailSpotsActivity.class);
                intent.putExtra("GUIDE_URL", guideCouple.getGuide1().getUrl());
                context.startActivity(intent);
            }
        });

        // With no second guide, the slot is made INVISIBLE rather than GONE, so it still occupies
        // its layout space and the first guide's position does not shift.
        if (guideCouple.getGuide2() == null) {
            holder.row_guide_list_frame_2.setVisibility(View.INVISIBLE);
            holder.imageViewHolder2.imageView.setVisibility(View.INVISIBLE);
            holder.imageViewHolder2.hashCode = 0;
        } else {
            // Visibility is restored explicitly because a reused row may have had this slot hidden
            // by an earlier one-guide binding.
            holder.row_guide_list_frame_2.setVisibility(View.VISIBLE);
            holder.imageViewHolder2.imageView.setVisibility(View.VISIBLE);
            holder.imageViewHolder2.hashCode = guideCouple.getGuide2().hashCode();
            holder.imageViewHolder2.imageView.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.bg_guide_placeholder_small));
            ImageCache.getInstance(context).loadDrawable(
                    guideCouple.getGuide2().getPostCardImageUrlSmall(),
                    new SafeImageCallbackWithAnimation(holder.imageViewHolder2, guideCouple.getGuide2()));
            holder.imageViewHolder2.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GuideDetailSpotsActivity.class);
                    intent.putExtra("GUIDE_URL", guideCouple.getGuide2().getUrl());
                    context.startActivity(intent);
                }
            });
        }

    }

    public static View newView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_guide_index, null);
        Holder holder = new Holder();
        holder.row_guide_list_frame_1 = (FrameLayout) v.findViewById(R.id.row_guide_list_frame_1);
        holder.row_guide_list_frame_2 = (FrameLayout) v.findViewById(R.id.row_guide_list_frame_2);
        holder.imageViewHolder1.imageView = (ImageView) v.findViewById(R.id.row_guide_list_imageview_1);
        holder.imageViewHolder2.imageView = (ImageView) v.findViewById(R.id.row_guide_list_imageview_2);
        v.setTag(holder);
        return v;
    }
}
