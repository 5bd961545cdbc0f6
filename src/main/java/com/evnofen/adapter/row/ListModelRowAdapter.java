/*
 * Inflates and fills a list-summary row: newView builds the row and stores a Holder as its tag,
 * and bindView writes a ListModel's name, description, owner name, likes and owner image into that
 * holder. The holder is stamped with the model's hash before the owner image load starts, so the
 * asynchronous image callback, which receives both holder and model, is created against the model
 * the row now shows.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.ListModel;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

public class ListModelRowAdapter {
    public static void bindView(Context context, Holder holder, ListModel listModel) {
        // Stamped first so that it already matches this model when the image callback below is
        // created; a reused row gets a new stamp on each bind.
        holder.hashCode = listModel.hashCode();
        ViewUtils.setTextOrHide(holder.listName, listModel.getName());
        // Without a user, description, user name, likes and image are cleared so a recycled row
        // shows nothing from its previous model.
        if (listModel.getUser() != null) {
            ViewUtils.setTextOrHide(holder.listDescription, listModel.getDescription());
            ViewUtils.setTextOrHide(holder.userName, listModel.getUser().getName());
            // Likes are formatted by SpotRowAdapter, the same code used for spot rows.
            SpotRowAdapter.bindLike(context, listModel.getLike(), holder.likes);
            ImageCache.getInstance(context).loadDrawable(listModel.getUser().getImageUrl(), new SafeImageCallback(holder, listModel));
        } else {
            ViewUtils.setTextOrHide(holder.listDescription, null);
            ViewUtils.setTextOrHide(holder.userName, null);
            holder.likes.setText(null);
            holder.imageView.setImageDrawable(null);
        }
    }
    
    public static View newView(Context context) {
        // Inflated without a parent; the caller attaches the view, and later binds reuse the
        // Holder stored as its tag.
        View v = LayoutInflater.from(context).inflate(R.layout.row_list_summary, null);
        Holder holder = new Holder();
        holder.listName = (TextView) v.findViewById(R.id.row_lists_model_first_line);
        holder.listDescription = (TextView) v.findViewById(R.id.row_lists_model_second_line);
        holder.userName = (TextView) v.findViewById(R.id.row_lists_model_username);
        holder.imageView = (ImageView) v.findViewById(R.id.row_lists_mode_imageview);
        holder.likes = (TextView) v.findViewById(R.id.row_list_summary_liked);
        v.setTag(holder);
        return v;
    }
    
    public static class Holder extends SimpleViewHolder {
        TextView listName;
        TextView listDescription;
        TextView userName;
        public TextView likes;
    }
}
