/*
 * Builds and fills a one-line selector row: newView inflates it and keeps its TextView in a Holder
 * tag, and bindView sets the text through ViewUtils.setTextOrHide.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.util.ViewUtils;

public class ListSelectorRowAdapter {
    
    public static void bindView(Holder holder, String text) {
        ViewUtils.setTextOrHide(holder.textView, text);
    }

    public static View newView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_list_selector, null);
        Holder holder = new Holder();
        holder.textView = (TextView) view.findViewById(R.id.row_list_selector_text_view);
        view.setTag(holder);

        return view;
    }
    
    public static class Holder {
        /**
         * Private, but still reachable from the enclosing adapter through Java's nested-class
         * access.
         */
        private TextView textView;
    }    
}
