/*
 * Builds and fills list rows for stamps: newView inflates the row layout once and keeps its views
 * in a Holder stored as the row's tag, and bind later fills that holder from the stamp's spot and
 * last visit time. bind stores the stamp's hash code in the holder and shows a placeholder before
 * starting the asynchronous ImageCache load, so the SafeImageCallback built from the same holder
 * and stamp has something to compare against when the image arrives.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Stamp;
import com.evnofen.util.DateUtil;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

import java.util.Date;

/**
 * Adapter for generating rows for stamps.
 */
public class StampRowAdapter {
    /**
     * Adds the text and glyph views of a stamp row to the imageView and hashCode fields that
     * SimpleViewHolder supplies.
     */
    public static class Holder extends SimpleViewHolder {

        public TextView firstLine;

        public ImageView mapMarkerGlyph;

        public TextView secondLine;

        public TextView thirdLine;
    }

    public static void bind(Holder holder, Stamp stamp, Context context) {
        // The stamp must have a spot, since bind reads its name, address and list image URL
        // without a null check.
        ViewUtils.setTextOrHide(holder.firstLine, stamp.getSpot().getName());

        // The marker glyph shows only with a non-empty address; otherwise the second line is
        // cleared.
        if (stamp.getSpot().getAddress() != null
                && !TextUtils.isEmpty(stamp.getSpot().getAddress().toString())) {
            // The address's toString result is what gets both tested for emptiness and shown.
            ViewUtils.setTextOrHide(holder.secondLine, stamp.getSpot().getAddress().toString());
            holder.mapMarkerGlyph.setVisibility(View.VISIBLE);
        } else {
            // Writing empty text here replaces the address a recycled row may still show from an
            // earlier stamp.
            ViewUtils.setTextOrHide(holder.secondLine, "");
            holder.mapMarkerGlyph.setVisibility(View.GONE);
        }

        // The third line is written only when a visit time exists, and the current time is the
        // reference for the relative text.
        if (stamp.getLastVisitedAt() != null) {
            ViewUtils.setTextOrHide(holder.thirdLine, context.getString(R.string.time_ago,
                    DateUtil.timeAgo(stamp.getLastVisitedAt(), new Date(), context)));
        }

        holder.hashCode = stamp.hashCode();
        holder.imageView.setImageDrawable(context.getResources().getDrawable(
                R.drawable.glyph_stamp_placeholder_small));

        ImageCache.getInstance(context).loadDrawable(stamp.getSpot().getListImageUrl(),
                new SafeImageCallback(holder, stamp));

    }

    /**
     * Inflates with no parent and stores the holder as the tag, so callers can fetch it for bind
     * when the row is reused.
     */
    public static View newView(Context context) {
        View result = LayoutInflater.from(context).inflate(R.layout.row_stamp, null);
        Holder holder = new Holder();
        holder.imageView = (ImageView) result.findViewById(R.id.row_stamp_image_view);
        holder.mapMarkerGlyph = (ImageView) result.findViewById(R.id.row_stamp_glyph_map_marker);
        holder.firstLine = (TextView) result.findViewById(R.id.row_stamp_first_line);
        holder.secondLine = (TextView) result.findViewById(R.id.row_stamp_second_line);
        holder.thirdLine = (TextView) result.findViewById(R.id.row_stamp_third_line);
        result.setTag(holder);
        return result;
    }
}
