/*
 * Fills a highlight row with a highlight-type icon, a description, and either the author's avatar
 * and name or the spot's image and name. newView caches every child view in a Holder that nests an
 * AvatarHolder and a spot SimpleViewHolder, each of which can receive its own image callback. bind
 * stamps all three holders with the highlight's hash, picks the avatar or spot branch from
 * highlightViewType, loads the first type's icon, and sets the description.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Highlight;
import com.evnofen.util.ImageCache;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;

public class HighlightSummaryRowAdapter {
    
    /**
     * Image holder for the user avatar together with its container view.
     */
    private static class AvatarHolder extends SimpleViewHolder {
        ViewGroup avatarContainer;
    }
    
    public static class Holder extends SimpleViewHolder {
        AvatarHolder avatarHolder = new AvatarHolder();
        SimpleViewHolder spotHolder = new SimpleViewHolder();
        TextView userOrSpotNameTextView;
        TextView highlightDescriptionTextView;

        /**
         * Gives the outer holder and both nested holders the same hash, matching the highlight
         * model that every SafeImageCallback in bind receives.
         */
        public void setHashCodes(int hashCode) {
            super.hashCode = hashCode;
            avatarHolder.hashCode = hashCode;
            spotHolder.hashCode = hashCode;
        }
    }
    
    public static View newView(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_spot_featured_highlight, null);
        Holder holder = new Holder();
        holder.imageView = (ImageView) view.findViewById(R.id.row_highlight_type_base_imageview);
        holder.highlightDescriptionTextView = (TextView) view.findViewById(R.id.row_highlight_type_first_line);
        holder.avatarHolder.imageView = (ImageView) view.findViewById(R.id.row_highlight_type_user_imageview);
        holder.avatarHolder.avatarContainer = (ViewGroup) view.findViewById(R.id.row_highlight_type_user_imageview_container);
        holder.spotHolder.imageView = (ImageView) view.findViewById(R.id.row_highlight_type_spot_imageview);
        holder.userOrSpotNameTextView = (TextView) view.findViewById(R.id.row_highlight_type_user_or_spot_name);
        view.setTag(holder);
        return view;
    }

    public static void bind(Holder holder, Highlight highlightModel, Context mContext, int highlightViewType) {
        holder.setHashCodes(highlightModel.hashCode());
        Resources resources = mContext.getResources();
        
        // The type icon starts as a placeholder and is replaced only if the highlight has at least
        // one type; otherwise the load below is skipped.
        holder.imageView.setImageDrawable(resources.getDrawable(R.drawable.glyph_pin_placeholder_small));

        // For 1 or 2, each branch hides the other side's view and shows its own, so switching a
        // recycled row between the two leaves one side visible; any other value leaves both sides
        // as the previous binding left them.
        switch (highlightViewType) {

        // shown in a list: user avatar and name
        case 1:
            // The spot side is toggled on its image view alone, while the avatar side is toggled
            // through its whole container.
            holder.spotHolder.imageView.setVisibility(View.GONE);
            holder.avatarHolder.avatarContainer.setVisibility(View.VISIBLE);
            holder.avatarHolder.imageView.setImageDrawable(resources.getDrawable(R.drawable.glyph_avatar_placeholder_small));
            ImageCache.getInstance(mContext).loadDrawable(highlightModel.getUser().getImageUrl(),
                    new SafeImageCallback(holder.avatarHolder, highlightModel));
            ViewUtils.setTextOrHide(holder.userOrSpotNameTextView, highlightModel.getUser().getName());
            break;

        // shown for a spot: spot image and name
        case 2:
            holder.avatarHolder.avatarContainer.setVisibility(View.GONE);
            holder.spotHolder.imageView.setVisibility(View.VISIBLE);
            holder.spotHolder.imageView.setImageDrawable(resources.getDrawable(R.drawable.glyph_stamp_placeholder_small));
            ImageCache.getInstance(mContext).loadDrawable(highlightModel.getSpot().getListImageUrl(),
                    new SafeImageCallback(holder.spotHolder, highlightModel));
            ViewUtils.setTextOrHide(holder.userOrSpotNameTextView, highlightModel.getSpot().getName());
            break;
            
        default: break;

        }

        // Only the first entry of the highlight-type list supplies the icon; a null or empty list
        // skips the load.
        if (!(highlightModel.getHighlightTypes() == null || highlightModel.getHighlightTypes().isEmpty())) {
            
            ImageCache.getInstance(mContext).loadDrawable(
                    highlightModel.getHighlightTypes().get(0).getImageUrl(),
                    new SafeImageCallback(holder, highlightModel));
        } 
        
        ViewUtils.setTextOrHide(holder.highlightDescriptionTextView, constructDescription(highlightModel));
    }
    
    /**
     * Returns the comment when it is non-empty, else the first highlight type's name, else null.
     * For example, an empty comment with types [A, B] gives A's name, and no comment with no types
     * gives null.
     */
    private static String constructDescription(Highlight highlightModel) {
        String desc = null;
        
        if (StringUtil.isNullOrEmpty(highlightModel.getComment())) {
            if (!(highlightModel.getHighlightTypes() == null || highlightModel.getHighlightTypes().isEmpty())) {
                desc = highlightModel.getHighlightTypes().get(0).getName();
            }
        } else {
            desc = highlightModel.getComment();
        }
        return desc;
    }

}
