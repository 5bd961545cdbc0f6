/*
 * Creates and fills a follow-request row with a user's avatar, name and hometown, plus accept and
 * deny buttons. newView inflates the layout and keeps every child view in a UserHolder set as the
 * tag. bindView writes the user's data, starts a small rounded avatar load through ImageCache, and
 * attaches the caller's two click listeners.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.User;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

public class FollowRequestRowAdapter {

    public static class UserHolder extends SimpleViewHolder {
        public TextView firstLine;
        public TextView secondLine;
        public View accept;
        public View deny;
    }

    /**
     * Returns convertView when it is non-null, otherwise a new view from newView; no data is bound
     * here, so callers still call bindView with the holder taken from the tag.
     */
    public static View getFriendRequestView(View convertView, ViewGroup parent) {
        UserHolder holder = null;

        if (convertView == null) {
            convertView = newView(parent.getContext());
        } else {
            holder = (UserHolder) convertView.getTag();
        }

        return convertView;
    }

    public static View newView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_friend_request, null);
        UserHolder holder = new UserHolder();
        holder.imageView = (ImageView) v.findViewById(R.id.row_summary_image_view);
        holder.firstLine = (TextView) v.findViewById(R.id.row_summary_first_line);
        holder.secondLine = (TextView) v.findViewById(R.id.row_summary_second_line);
        holder.accept = v.findViewById(R.id.row_friend_request_accept);
        holder.deny = v.findViewById(R.id.row_friend_request_deny);
        v.setTag(holder);
        return v;
    }

    public static void bindView(Context context, UserHolder holder, User user, View.OnClickListener accept, View.OnClickListener deny) {

        // Records the user's hash on the holder, which is passed together with the user to the
        // SafeImageCallback below.
        holder.hashCode = user.hashCode();

        ViewUtils.setTextOrHide(holder.firstLine, user.getName());
        ViewUtils.setTextOrHide(holder.secondLine, user.getHometown());

        // Resets the avatar to a placeholder before requesting the new image, so a reused row
        // starts from the placeholder rather than the last user's picture.
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));
        ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY).loadDrawable(
                user.getImageUrl(), new SafeImageCallback(holder, user));

        holder.accept.setOnClickListener(accept);
        holder.deny.setOnClickListener(deny);
    }
}
