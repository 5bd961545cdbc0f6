/*
 * Fills a list summary row with the list's name, description and square image, the owner's avatar
 * and name, and a like button. newView caches every child view in a Holder that nests a
 * SimpleViewHolder for the avatar. bind stamps both holders with the list model's hash, starts two
 * ImageCache loads, and shows or hides the like button depending on whether the list carries a
 * like.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.activity.LikeableTaskAwareActivity;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.ListModel;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;
import com.evnofen.widget.LikeButton;

public class ListInfoRowAdapter {

    public static class Holder extends SimpleViewHolder {
        TextView listName;
        TextView listDescription;
        SimpleViewHolder avatarImageHolder = new SimpleViewHolder();
        TextView username;
        LikeButton likeButton;

        /**
         * The outer holder and the avatar holder share the list's hash, matching the listModel
         * that both SafeImageCallbacks receive in bind.
         */
        public void setHashCodes(int hashCode) {
            super.hashCode = hashCode;
            avatarImageHolder.hashCode = hashCode;
        }
    }
    
    public static void bind(Holder holder, Context mContext, ListModel listModel) {
        holder.setHashCodes(listModel.hashCode());

        ViewUtils.setTextOrHide(holder.listName, listModel.getName());
        ViewUtils.setTextOrHide(holder.listDescription, listModel.getDescription());

        // The list image is reset to the pin placeholder before its load is requested, so a reused
        // row starts from the placeholder.
        holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                R.drawable.glyph_pin_placeholder_small));
        ImageCache.getInstance(mContext).loadDrawable(listModel.getSquare100(),
                new SafeImageCallback(holder, listModel));
        // The avatar callback gets the list model, not the user, because both holders carry the
        // list's hash.
        ImageCache.getInstance(mContext).loadDrawable(listModel.getUser().getImageUrl(),
                new SafeImageCallback(holder.avatarImageHolder, listModel));

        ViewUtils.setTextOrHide(holder.username, listModel.getUser().getName());

        // The like button is bound only when a like exists and is hidden otherwise, so a recycled
        // row never shows the previous binding. The context must be a LikeableTaskAwareActivity or
        // the cast fails.
        if (listModel.getLike() != null) {
            holder.likeButton.setVisibility(View.VISIBLE);
            holder.likeButton.bind(listModel.getLike(), listModel.getUrl(), (LikeableTaskAwareActivity) mContext);
        } else {
            holder.likeButton.setVisibility(View.GONE);
        }
    }

    public static View newView(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_list_info, null);

        Holder holder = new Holder();
        holder.listName = (TextView) view.findViewById(R.id.list_list_name);
        holder.listDescription = (TextView) view.findViewById(R.id.list_list_description);
        holder.imageView = (ImageView) view.findViewById(R.id.layout_list_detail_image_view_list_pin);
        holder.avatarImageHolder.imageView = (ImageView) view.findViewById(R.id.layout_list_detail_image_view_user);
        holder.username = (TextView) view.findViewById(R.id.layout_list_detail_text_view_username);
        holder.likeButton = (LikeButton) view.findViewById(R.id.like_button);

        view.setTag(holder);

        return view;
    }
}
