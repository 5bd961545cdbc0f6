/*
 * Provides light header rows through the usual convertView recycling pattern: getHeaderView reuses
 * the given view or inflates a new one, then binds the Header's message through the
 * HeaderViewHolder stored in the tag.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.model.Header;
import com.evnofen.util.ViewUtils;

public class HeaderLightRowAdapter {

    public static class HeaderViewHolder {
        TextView message;
    }

    public static View getHeaderView(Header header, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newHeaderView(parent.getContext());
        } 

        // Binding runs for new and recycled views alike; the cast requires convertView to have
        // come from newHeaderView, since any other tag fails with ClassCastException.
        bindHeaderViewHolder((HeaderViewHolder) convertView.getTag(), header);

        return convertView;
    }

    public static View newHeaderView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.header_light, null);
        HeaderViewHolder holder = new HeaderViewHolder();
        holder.message = (TextView) v.findViewById(R.id.list_view_row_header);
        v.setTag(holder);
        return v; 
    }

    public static void bindHeaderViewHolder(HeaderViewHolder holder, Header header) {
        ViewUtils.setTextOrHide(holder.message, header.getMessage());
    }
}
