/*
 * Inflates a dark header row whose message text view is cached in a HeaderViewHolder tag, and
 * binds a Header's message to it through ViewUtils.setTextOrHide. The inflater comes from the
 * context's LAYOUT_INFLATER_SERVICE.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.model.Header;
import com.evnofen.util.ViewUtils;

public class HeaderDarkRowAdapter {

    public static class HeaderViewHolder {
        TextView message;
    }

    public static View newView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.header_dark, null);
        HeaderViewHolder holder = new HeaderViewHolder();
        holder.message = (TextView) v.findViewById(R.id.list_view_row_header);
        v.setTag(holder);
        return v; 
    }

    public static void bind(HeaderViewHolder holder, Header header) {
        ViewUtils.setTextOrHide(holder.message, header.getMessage());
    }
}
