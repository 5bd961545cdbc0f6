/*
 * Builds or reuses the view for one comment row and binds it: the author's name and message as
 * text, and the author's avatar loaded through the shared image cache. It borrows FriendsAdapter's
 * holder class, so its rows carry the same tag type as friend rows.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Comment;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

/**
 * Row of a comment by one of the story's own users: the author's avatar beside the name and
 * message.
 */
public class CommentAdapter {

    /**
     * Reuses convertView when it is given, so only views created here may be passed back in.
     */
    public static View getCommentView(Comment comment, View convertView, ViewGroup parent) {
        FriendsAdapter.FriendViewHolder holder;
        View v = convertView;
        if (v == null) {
            // Inflated without a parent, and the holder is kept in the view's tag so a reused view
            // skips the findViewById lookups.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_story_detail_comment, null);
            holder = new FriendsAdapter.FriendViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.row_comment_image_view);
            holder.firstLine = (TextView) v.findViewById(R.id.row_comment_first_line);
            v.setTag(holder);
        } else {
            holder = (FriendsAdapter.FriendViewHolder) v.getTag();
        }
        bindCommentHolder(parent.getContext(), holder, comment);
        return v;
    }

    /**
     * Written like the third-party comment row of StoryDetailAdapter: the name in bold, the
     * message on the next line. The placeholder avatar is set before the load so a reused row
     * never shows an earlier author.
     */
    private static void bindCommentHolder(Context context, FriendsAdapter.FriendViewHolder holder, Comment comment) {
        ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml("<b>" + comment.getUser().getName() + ":</b><br>" + comment.getMessage()));

        // Records which comment the row now shows; the image callback is given this same holder
        // and comment.
        holder.hashCode = comment.hashCode();
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));
        // Avatars come from the cache instance tied to the small rounded avatar factory.
        ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY).loadDrawable(
                comment.getUser().getImageUrl(),
                new SafeImageCallback(holder, comment));
    }
}
