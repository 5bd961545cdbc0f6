/*
 * Inflates an action row with a left image and centered text, keeps both child views in an
 * ActionRowHolder set as the view's tag, and later fills them from a drawable and a name. Callers
 * create each row view once with newView, then call bind with the holder read back from the tag.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;

public class ActionRowAdapter {

    public static View newView(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_action, null);
        ActionRowHolder holder = new ActionRowHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.row_action_left_image);
        holder.textView = (TextView) view.findViewById(R.id.row_action_center_text);
        view.setTag(holder);
        return view;
    }

    public static void bind(ActionRowHolder holder, Drawable drawable, String name) {
        holder.imageView.setImageDrawable(drawable);
        holder.textView.setText(name);
    }

    public static class ActionRowHolder {
        ImageView imageView;
        TextView textView;
    }
}
