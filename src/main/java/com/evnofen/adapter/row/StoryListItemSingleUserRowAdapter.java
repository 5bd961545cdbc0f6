/*
 * Builds and fills a list row for a story that involves one user. newView inflates the layout and
 * caches its child views in a Holder stored as the view's tag; bind later takes that Holder and
 * fills it from a story. bind records the story's hash in the Holder first, then sets the texts,
 * resets both images to placeholders and asks ImageCache for the avatar and the spot image. The
 * image callbacks receive objects whose hashCode reads that recorded field, so it reflects
 * whichever story the row holds when it is read.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SafeViewHolder;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.StoryListItemStorySingleUser;
import com.evnofen.util.DateUtil;
import com.evnofen.util.ImageCache;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;

import java.util.Date;

public class StoryListItemSingleUserRowAdapter {
	private static final String LOG_TAG = "StorySummarySingleRowAdapter";
	
	public static View newView(Context context) {
		// Inflated with a null parent, so the row is built without being attached to any list view
		// here.
		View view = LayoutInflater.from(context).inflate(R.layout.row_friends_summary_subdued, null);
		
		Holder holder = new Holder();
		holder.firstLine = (TextView) view.findViewById(R.id.row_activity_first_line);
		holder.secondLine = (TextView) view.findViewById(R.id.row_activity_second_line);
		holder.timeAgoTextView = (TextView) view.findViewById(R.id.row_activity_time_ago);
		holder.location = (TextView) view.findViewById(R.id.row_activity_location);				
		holder.rowAvatar = (ImageView) view.findViewById(R.id.row_activity_avatar_imageview_1);
		holder.commentNumber = (TextView) view.findViewById(R.id.row_activity_comment_number);
		holder.imageView = (ImageView) view.findViewById(R.id.row_activity_image_view);
		holder.imageBackground = view.findViewById(R.id.row_activity_image_background);
		
		// Callers are expected to get the Holder back from this tag and pass it to bind.
		view.setTag(holder);	
		
		return view;
	}
	
	public static void bind(Context context, Date date,
			Holder holder, StoryListItemStorySingleUser story) {

		// Must run before the image loads below, since both callbacks are built on objects whose
		// hashCode comes from this field.
		holder.hashCode = story.hashCode();
		
		// The header line comes from the multiple-user adapter, so both row kinds share its
		// format.
		ViewUtils.setTextOrHide(holder.firstLine, StoryListItemMultipleUserRowAdapter.createHeaderStoryLine(story, context));
		ViewUtils.setTextOrHide(holder.secondLine, story.getFirstPersonComment());
		// The caller supplies the reference date, so every row bound in one pass measures its age
		// against the same moment.
		ViewUtils.setTextOrHide(holder.timeAgoTextView, 
				DateUtil.generateTimeAgo(context, 
						new Date(story.getCreatedAt()), date));
		ViewUtils.setTextOrHide(holder.commentNumber, story.getNumComments());
		
		if (!StringUtil.isNullOrEmpty(story.getAddress())) {
			ViewUtils.setTextOrHide(holder.location, story.getAddress());
		} else {
			ViewUtils.setTextOrHide(holder.location, "");
		}

		
		// Resetting to the placeholder first keeps a reused row from showing the previous story's
		// avatar while the new one loads.
		holder.rowAvatar.setImageDrawable(context.getResources().getDrawable(
				R.drawable.glyph_avatar_placeholder_small));		
		
		// With no users there is no avatar URL to load, so only an error is logged and the
		// placeholder stays.
		if (story.getNumTotalUsers() > 0) {
			SingleAvatarSafeImageHolder safeHolder = new SingleAvatarSafeImageHolder(holder, story);
			holder.rowAvatar.setTag(safeHolder);
			
			ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY)
				.loadDrawable
					(story.getUser1ImageUrl(), 
					new SafeImageCallback(safeHolder, story));
		} else {
			Log.e(LOG_TAG, "Story has no users");
		}
		
		holder.imageView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.glyph_stamp_placeholder_small));
		// The spot image uses the cache instance without the rounded factory, and the Holder
		// itself serves as the callback target, whose imageView is the row's main image.
		ImageCache.getInstance(context).loadDrawable(story.getSpotImageUrl(), 
				new SafeImageCallback(holder, story));
	}
	
	public static class Holder extends SimpleViewHolder {
		TextView commentNumber;
		TextView timeAgoTextView;
		TextView firstLine;
		TextView secondLine;
		TextView location;
		
		View imageBackground;
		
		ImageView rowAvatar;
	}
	
	/**
	 * Points SafeImageCallback at the avatar view of a Holder while using the holder's current
	 * story hash as identity.
	 */
	public static class SingleAvatarSafeImageHolder implements SafeViewHolder {

		private Holder holder;
		private StoryListItemStorySingleUser story;
		
		public SingleAvatarSafeImageHolder(Holder holder,
				StoryListItemStorySingleUser story) {
			this.holder = holder;
			this.story = story;
		}
		
		/**
		 * Returns the avatar view so the callback draws into it rather than into the Holder's main
		 * imageView.
		 */
		@Override
		public ImageView getImageView() {
			return holder.rowAvatar;
		}

		/**
		 * Reads the holder's field on each call instead of storing the story's hash, so a rebind
		 * to another story changes the value this returns.
		 */
		@Override
		public int hashCode() {
			return holder.hashCode;
		}
		
	}
}
