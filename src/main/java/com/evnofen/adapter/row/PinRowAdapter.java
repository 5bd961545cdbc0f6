/*
 * Inflates and binds an award row: the pin's name, an earned-on line with its received date, and
 * its image from getImageUrl100 loaded asynchronously over a small placeholder.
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
import com.evnofen.model.Pin;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

import java.text.DateFormat;
import java.util.Locale;

public class PinRowAdapter {
    /**
     * Created once when the class loads, with the MEDIUM style of the default locale at that
     * moment, so later locale changes are not picked up.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    
    public static class Holder extends SimpleViewHolder {
        public TextView firstLine;
        public TextView secondLine;
    }
    
    public static View newView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_pin, null);
        Holder holder = new Holder();
        holder.imageView = (ImageView) v.findViewById(R.id.row_pin_image_view);
        holder.firstLine = (TextView) v.findViewById(R.id.row_pin_first_line);
        holder.secondLine = (TextView) v.findViewById(R.id.row_pin_second_line);
        v.setTag(holder);
        return v;
    }
    
    public static void bind(Holder holder, Pin pin, Context context) {
        ViewUtils.setTextOrHide(holder.firstLine, pin.getName());
        ViewUtils.setTextOrHide(holder.secondLine, context.getString(R.string.earned_on_x, DATE_FORMAT.format(pin.getReceivedOn())));
        // Stamped before the placeholder and the load, so the callback for this pin is created
        // against the current stamp.
        holder.hashCode = pin.hashCode();
        // The placeholder replaces any image left from a recycled row until the load completes.
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_item_placeholder_small));
        ImageCache.getInstance(context).loadDrawable(pin.getImageUrl100(), new SafeImageCallback(holder, pin));
    }
}
