package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.location.LocationMeasurer;
import com.evnofen.model.Coordinates;
import com.evnofen.model.Distance;
import com.evnofen.model.Like;
import com.evnofen.model.Spot;
import com.evnofen.provider.VisitedSpotsProvider;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

/**
 * Adapter that generates rows for Evnofen spots ({@link Spot}).
 */
public class SpotRowAdapter {

    /**
     * Holder object needed by the row adapter to cache information about the
     * Views.
     */
    public static class SpotViewHolder extends SimpleViewHolder {
        public TextView firstLine;

        public TextView secondLine;

        public TextView hotspot;

        public TextView likes;

        public TextView featured;

        public ImageView hotRightNow;

        public ImageView flagCheckedIn;

        public TextView waypointDescription;

        /**
         * Two holders are equal only when both are exactly this class and hold the same item hash
         * code; subclasses never match.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == SpotViewHolder.class && ((SpotViewHolder) o).hashCode == hashCode;
        }
    }

    /**
     * Populate a holder with the appropriate info for a spot.
     * 
     * @param holder
     *            SpotViewHolder to use.
     * @param o
     *            Spot to bind to the holder.
     * @param useDistance
     *            If <code>true</code> the distance information will be shown
     *            instead of the street address.
     * @param context
     *            Context used to retrieve the placeholder image and
     *            {@link ImageCache} instance.
     */
    public static void bindSpotHolder(SpotViewHolder holder, Spot o, boolean useDistance, Context context) {
        // spot info
        ViewUtils.setTextOrHide(holder.firstLine, o.getName());

        // With distance mode on and no known user location or spot coordinate, the second line is
        // hidden.
        if (useDistance) {
            Coordinates userLocation = ((EvnofenApp) context.getApplicationContext()).getCurrentCoordinates().getValue();
            if (userLocation != null && userLocation.isKnown() && o.getCoordinate() != null) {
                Distance distance = LocationMeasurer.distanceBetween(userLocation, o.getCoordinate());
                ViewUtils.setTextOrHide(holder.secondLine, distance.toFormattedString(context));
            } else {
                holder.secondLine.setVisibility(View.GONE);
            }
        } else {
            // Same in address mode: a missing address hides the second line.
            if (o.getAddress() != null && o.getAddress().getStreetAddress() != null) {
                ViewUtils.setTextOrHide(holder.secondLine, o.getAddress().getStreetAddress());
            } else {
                holder.secondLine.setVisibility(View.GONE);
            }
        }

        // Checked-in flag depends on whether the visited spots provider holds this spot's URL.
        VisitedSpotsProvider provider = VisitedSpotsProvider.getInstance(context);
        holder.flagCheckedIn.setVisibility(provider.contains(o.getUrl()) ? ImageView.VISIBLE : ImageView.GONE);

        holder.hotspot.setVisibility(o.isTrending() ? View.VISIBLE : View.GONE);
        holder.hotRightNow.setVisibility(o.isPopular() ? View.VISIBLE : View.GONE);
        // Like text is shared with other rows through bindLike.
        bindLike(context, o.getLike(), holder.likes);
        holder.featured.setVisibility(o.isFeatured() ? View.VISIBLE : View.GONE);

        // placeholder image
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_stamp_placeholder_small));
        // hash code to verify later that we're still pointing to the same item
        holder.hashCode = o.hashCode();

        // Hidden when the spot has no waypoint description, per setTextOrHide.
        ViewUtils.setTextOrHide(holder.waypointDescription, o.getWaypointDescription());

        // start image load
        ImageCache.getInstance(context).loadDrawable(o.getListImageUrl(), new SafeImageCallback(holder, o));
    }

    /**
     * Create a new row view for a spot.
     * 
     * @param context
     *            Context used to inflate the layout.
     * @return The new row view.
     */
    public static View newView(Context context) {
        View result = LayoutInflater.from(context).inflate(R.layout.row_spot_summary, null);
        SpotViewHolder holder = new SpotViewHolder();
        holder.imageView = (ImageView) result.findViewById(R.id.row_spot_summary_image_view);
        holder.firstLine = (TextView) result.findViewById(R.id.row_spot_summary_first_line);
        holder.secondLine = (TextView) result.findViewById(R.id.row_spot_summary_second_line);
        holder.hotspot = (TextView) result.findViewById(R.id.row_spot_summary_hotspot);
        holder.likes = (TextView) result.findViewById(R.id.row_spot_summary_liked);
        holder.featured = (TextView) result.findViewById(R.id.row_spot_summary_featured);
        holder.hotRightNow = (ImageView) result.findViewById(R.id.row_spot_summary_hot_right_now);
        holder.flagCheckedIn = (ImageView) result.findViewById(R.id.row_spot_summary_flag_checkedin);
        holder.waypointDescription = (TextView) result
                .findViewById(R.id.row_spot_summary_text_view_waypoint_description);
        result.setTag(holder);
        return result;
    }

    /**
     * Shows the like count, or "you" / "x and you" when the current user is among the likers; a
     * null like hides the view.
     */
    public static void bindLike(Context context, Like like, TextView textView) {
        if (like != null) {
            if (!like.isUserLikes()) {
                ViewUtils.setTextOrHide(textView, like.getCount());
            } else {
                // The user's own like is taken out of the count, so a count of 3 shows "2 and
                // you".
                if (like.getCount() > 1) {
                    ViewUtils.setTextOrHide(textView,
                            context.getString(R.string.x_and_you, Integer.valueOf(like.getCount() - 1)));
                } else {
                    // A count of 1 or less with the user liking shows just "you".
                    ViewUtils.setTextOrHide(textView, context.getString(R.string.you));
                }
            }
        } else {
            textView.setVisibility(TextView.GONE);
        }
    }
}
