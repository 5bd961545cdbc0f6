/*
 * Inflates a guide-index row holding one TextView, kept in a Holder tag, and binds a location
 * string to it.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnofen.R;

public class NearbyGuideRowAdapter {
    public static class Holder {
        TextView textView;
    }
    
    public static void bindView(Holder holder, String location) {
        // Set directly rather than through ViewUtils.setTextOrHide, so a null location leaves the
        // view visible but empty.
        holder.textView.setText(location);
    }  
    
    public static View newView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_guide_index_nearby, null);
        Holder holder = new Holder();
        holder.textView = (TextView) view.findViewById(R.id.row_guide_nearby_textview);
        view.setTag(holder);
        return view;
    }
}
