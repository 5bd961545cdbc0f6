package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.SpotCategory;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

/**
 * Adapter that can create and bind a {@link SpotCategory} view.
 */
public class SpotCategoryRowAdapter {

    /**
     * Row holder for a category; equality rests only on the class and the stored item hash code,
     * so two holders bound to the same category compare equal.
     */
    public static class ViewHolder extends SimpleViewHolder {

        public TextView firstLine;

        public ImageView disclosure;

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == ViewHolder.class && ((ViewHolder) o).hashCode == hashCode;
        }
    }

    /**
     * Create a new view and attach a new holder to it.
     * 
     * @param context
     *            Context used to inflate the layout.
     * @return The new row view.
     */
    public static View newView(Context context) {
        // Inflated without a parent, so the row has no layout params until the list attaches it.
        View result = LayoutInflater.from(context).inflate(R.layout.row_summary, null);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) result.findViewById(R.id.row_summary_image_view);
        holder.firstLine = (TextView) result.findViewById(R.id.row_summary_first_line);
        holder.disclosure = (ImageView) result.findViewById(R.id.row_summary_disclosure);
        // The holder is kept in the view tag so a recycled row can be rebound without further view
        // lookups.
        result.setTag(holder);
        return result;
    }

    /**
     * Bind the holder to the given SpotCategory instance.
     * 
     * @param context
     *            Context used to load the placeholder image and get the
     *            {@link ImageCache} singleton instance.
     * @param holder
     *            {@link ViewHolder}
     * @param o
     *            {@link SpotCategory}
     */
    public static void bindHolder(Context context, ViewHolder holder, SpotCategory o) {
        // The name is set before the async image load starts, so text never waits on the network.
        ViewUtils.setTextOrHide(holder.firstLine, o.getName());

        // placeholder image
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_stamp_placeholder_small));
        // hash code to verify later that we're still pointing to the same item
        holder.hashCode = o.hashCode();

        // The disclosure arrow shows only when the category has subcategories; GONE frees its
        // space in the row.
        holder.disclosure.setVisibility(o.isHasSubCategories() ? ImageView.VISIBLE : ImageView.GONE);

        // The callback gets the holder and the category so a late image can be matched against the
        // hash code stored above.
        ImageCache.getInstance(context).loadDrawable(o.getImageUrl(), new SafeImageCallback(holder, o));
    }
}
