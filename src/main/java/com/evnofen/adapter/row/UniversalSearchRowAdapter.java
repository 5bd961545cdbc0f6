/*
 * Builds and fills the rows of a mixed search list showing spots, users, lists and guides. newView
 * picks one of four layouts from a numeric row type and wires a shared Holder; the matching bind
 * method then stamps the item's hash on the Holder and every icon sub-holder, sets the title and
 * second line, starts the image loads and finally sets the divider and pinned-icon visibility
 * through bindRowDivider. Each image load receives one of the sub-holders, so the hash copied by
 * setHashCode is what each callback sees.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.location.LocationMeasurer;
import com.evnofen.model.Coordinates;
import com.evnofen.model.Distance;
import com.evnofen.model.Guide;
import com.evnofen.model.ListModel;
import com.evnofen.model.Spot;
import com.evnofen.model.User;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

public class UniversalSearchRowAdapter {
	
	/**
	 * Each image slot is its own SimpleViewHolder so it can be handed to an image callback on its
	 * own, carrying its imageView plus a hash.
	 */
	public static class Holder {
		TextView title;
		TextView secondLine;
		ImageView bottomDivIndicator;
		ImageView topDivIndicator;
		
		SimpleViewHolder pinnedIcon = new SimpleViewHolder();
		SimpleViewHolder iconForSecondLine = new SimpleViewHolder();
		SimpleViewHolder leftCategoryPin = new SimpleViewHolder();
		SimpleViewHolder rightFriendIcon = new SimpleViewHolder();
		int hashCode;
		
		/**
		 * Copies one hash into the row and all four sub-holders; it has to be called before any
		 * image load is started for the new item.
		 */
		public void setHashCode(int code) {
			this.hashCode = code;
			this.pinnedIcon.hashCode = code;
			this.leftCategoryPin.hashCode = code;
			this.iconForSecondLine.hashCode = code;
			this.rightFriendIcon.hashCode = code;
		}
	}

	public static void bindViewSpot(Context context, 
								Holder rowholder, 
								Spot o, 
								boolean isLastOfSameType,
								boolean isHeader) {
		rowholder.setHashCode(o.hashCode());
		rowholder.leftCategoryPin.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_stamp_placeholder_small));
		
		ImageCache.getInstance(context).loadDrawable(o.getListImageUrl(), 
				new SafeImageCallback(rowholder.leftCategoryPin, o));
		
		rowholder.title.setText(o.getName());
		
		EvnofenApp app = (EvnofenApp) context.getApplicationContext();
		Coordinates userCoordinates = app.getCurrentCoordinates().getValue();
		// A distance is shown only when the user's position is known and the spot has a
		// coordinate; otherwise the second line gets null.
		if (userCoordinates != null
				&& userCoordinates.isKnown()
				&& o.getCoordinate() != null) {
			Distance distance = LocationMeasurer.distanceBetween(
					userCoordinates,
					o.getCoordinate());
			ViewUtils.setTextOrHide(rowholder.secondLine, distance.toFormattedString(context));
		} else {
			ViewUtils.setTextOrHide(rowholder.secondLine, null);
		}
		
		bindRowDivider(rowholder, isLastOfSameType, isHeader);
	}

	public static void bindViewUser(Context context, 
			Holder holder, 
			User user, 
			boolean isLastOfSameType,
			boolean isHeader){
		
		holder.setHashCode(user.hashCode());
		holder.leftCategoryPin.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));
		ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY)
			.loadDrawable(user.getImageUrl(), 
			new SafeImageCallback(holder.leftCategoryPin, user));

		holder.title.setText(user.getName());
		// The hometown goes through setTextOrInvisible rather than setTextOrHide, unlike the other
		// second lines in this adapter.
		ViewUtils.setTextOrInvisible(holder.secondLine, user.getHometown());
		
		bindRowDivider(holder, isLastOfSameType, isHeader);
		
		// The friend icon is visible only when the follow state is exactly following; a null or
		// any other state gives GONE.
		holder.rightFriendIcon.imageView.setVisibility((user.getFollowedByMeState() != null && user.getFollowedByMeState() == User.FollowedByMeStates.following) ? View.VISIBLE : View.GONE);
		
	}
	
	/**
	 * Example: a header row that is also the only row of its type gets the top divider GONE, the
	 * bottom divider GONE and the pinned icon VISIBLE.
	 */
	private static void bindRowDivider(Holder holder, boolean isLastOfSameType, boolean isHeader) {
		
		holder.topDivIndicator.setVisibility((!isHeader) ? View.VISIBLE : View.GONE);
		
		holder.bottomDivIndicator.setVisibility(
				(!isLastOfSameType) ? View.VISIBLE : View.GONE);
		
		holder.pinnedIcon.imageView.setVisibility((isHeader) ? View.VISIBLE : View.GONE);
		
	}

	/**
	 * type must be 1 to 8; any other value leaves root null and the first findViewById below
	 * throws a NullPointerException.
	 */
	public static View newView(Context context, int type) {
			
		View root = null;
		
		// each layout is shared by a pair of row types
		switch (type) {
			case 1:
			case 6:
				root = LayoutInflater.from(context).inflate(R.layout.row_universal_search_spot, null);
				break;
			case 2:
			case 5:
				root = LayoutInflater.from(context).inflate(R.layout.row_universal_search_user, null);
				break;
			case 3:
			case 7:
				root = LayoutInflater.from(context).inflate(R.layout.row_universal_search_list, null);
				break;
			case 4:
			case 8:
				root = LayoutInflater.from(context).inflate(R.layout.row_universal_search_guide, null);
				break;
		}	
		
		Holder holder = new Holder();
		// All four layouts must define each of these ids, because the bind methods call into these
		// views without null checks.
		holder.leftCategoryPin.imageView = (ImageView) root.findViewById(R.id.row_universal_search_normal_image_view_row_icon);
		holder.title = (TextView) root.findViewById(R.id.row_universal_search_normal_text_view_title);
		holder.secondLine = (TextView) root.findViewById(R.id.row_universal_search_normal_text_view_second_line);
		holder.topDivIndicator = (ImageView) root.findViewById(R.id.row_universal_serach_normal_image_view_hide_top);
		holder.bottomDivIndicator = (ImageView) root.findViewById(R.id.row_universal_serach_normal_image_view_hide_bottom);
		
		holder.pinnedIcon.imageView = (ImageView) root.findViewById(R.id.row_universal_search_normal_image_view_pinned_icon);
		holder.iconForSecondLine.imageView = (ImageView) root.findViewById(R.id.row_universal_search_normal_image_view_icon_for_second_line);
		holder.rightFriendIcon.imageView = (ImageView) root.findViewById(R.id.row_universal_search_normal_image_view_friends);

		
		root.setTag(holder);
		return root;
		
	}

	public static void bindViewList(Context context, 
			Holder holder, 
			ListModel list, 
			boolean isLastRowOfSameType,
			boolean isHeader) {
		holder.setHashCode(list.hashCode());
		holder.leftCategoryPin.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_pin_placeholder_small));
		
		// Two images load per list row: the list's 100-pixel square into the left slot and the
		// owner's rounded avatar into the second-line icon.
		ImageCache.getInstance(context).loadDrawable(list.getSquare100(), 
				new SafeImageCallback(holder.leftCategoryPin, list));
		
		holder.title.setText(list.getName());
		// getUser() must not be null here, as it is dereferenced for both the owner's name and
		// image URL.
		ViewUtils.setTextOrHide(holder.secondLine, list.getUser().getName());
		holder.iconForSecondLine.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));

		ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY)
			.loadDrawable(list.getUser().getImageUrl(), 
			new SafeImageCallback(holder.iconForSecondLine, list));
		
		bindRowDivider(holder, isLastRowOfSameType, isHeader);
	};
		
	public static void bindViewGuide(Context context, 
									Holder holder,
							 		Guide o,
							 		boolean isLastRowOfSameType,
							 		boolean isHeader) {

		holder.setHashCode(o.hashCode());
		holder.leftCategoryPin.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_pin_placeholder_small));
		
		ImageCache.getInstance(context).loadDrawable(o.getPinImageUrl100(), 
		new SafeImageCallback(holder.leftCategoryPin, o));
		
		holder.title.setText(o.getName());
		
		EvnofenApp app = (EvnofenApp) context.getApplicationContext();
		Coordinates userCoordinates = app.getCurrentCoordinates().getValue();
		// The guide has no null check on its position; its latitude and longitude are wrapped in a
		// new Coordinates with 0.0 as the third argument.
		if (userCoordinates != null && userCoordinates.isKnown()) {
			Coordinates guideCoordinates = new Coordinates(o.getLatitude(), o.getLongitude(), 0.0);
			Distance distance = LocationMeasurer.distanceBetween(userCoordinates,guideCoordinates);
			ViewUtils.setTextOrHide(holder.secondLine, distance.toFormattedString(context));
		}
		
		bindRowDivider(holder, isLastRowOfSameType, isHeader);		
	}

	

	
}
