/*
 * Builds and fills a simple user row with a name, a hometown and a rounded avatar. newView
 * inflates the layout and keeps its views in a Holder set as the tag; bind fills that Holder from
 * a User.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.User;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

public class UserRowAdapter {

	public static View newView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_summary, null);
		
		Holder holder = new Holder();
		holder.firstLine = (TextView) view.findViewById(R.id.row_summary_first_line);
		holder.secondLine = (TextView) view.findViewById(R.id.row_summary_second_line);
		holder.imageView = (ImageView) view.findViewById(R.id.row_summary_image_view);
		
		view.setTag(holder);		
		return view;
	}
	
	public static void bind(Holder holder, User user, Context context) {
		
		// Set before the image load, because the Holder is itself passed to the callback and
		// carries this hash.
		holder.hashCode = user.hashCode();
		
		ViewUtils.setTextOrHide(holder.firstLine, user.getName());
		ViewUtils.setTextOrHide(holder.secondLine, user.getHometown());
		
		// The placeholder replaces any avatar left from a previous user until the rounded image
		// arrives.
		holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));
		
		ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY)
			.loadDrawable(user.getImageUrl(), 
			new SafeImageCallback(holder, user));
	}
	
	/**
	 * Adds the two text lines to the image view and hash inherited from SimpleViewHolder.
	 */
	public static class Holder extends SimpleViewHolder {
		TextView firstLine;
		TextView secondLine;
	}

}
