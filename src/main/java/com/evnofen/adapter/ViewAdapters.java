/*
 * Builds and binds a friend row with the holder pattern, showing the user's name and a small
 * rounded avatar in FriendsAdapter's view holder.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.User;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

public class ViewAdapters {

    /**
     * Inflates row_summary and stores a holder in the tag the first time; a reused convertView
     * must already carry a FriendViewHolder.
     */
    static View getFriendView(User item, View convertView, ViewGroup parent) {
        FriendsAdapter.FriendViewHolder holder;
        
        View v = convertView;
        if (v == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(R.layout.row_summary, null);
            
            holder = new FriendsAdapter.FriendViewHolder();
            holder.firstLine = (TextView) v.findViewById(R.id.row_summary_first_line);
            holder.imageView = (ImageView) v.findViewById(R.id.row_summary_image_view);
            
            v.setTag(holder);
        } else {
            holder = (FriendsAdapter.FriendViewHolder) v.getTag();
        }
        
        bindFriendViewHolder(parent.getContext(), holder, item);
        
        return v;
    }
    
    private static void bindFriendViewHolder(Context context, FriendsAdapter.FriendViewHolder holder, User item) {
        
        ViewUtils.setTextOrHide(holder.firstLine, item.getName());
        
        holder.hashCode = item.hashCode();
        // Shows the placeholder before the image load starts, so a reused row does not keep the
        // previous user's avatar while loading. The holder records the item's hashCode first, and
        // the callback is given both the holder and the item.
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));
        
        ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY).loadDrawable(
                item.getImageUrl(),                
                new SafeImageCallback(holder, item));
    }
}
