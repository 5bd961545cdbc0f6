/*
 * Shows a full-screen gallery of photos, either fetched page by page from a PHOTOS_URL extra or
 * handed over as a list through the app's weak reference map. Tapping a photo toggles an overlay
 * row with the spot or user name, the message and the age; clicking that row opens the photo's
 * story, and any scroll or fling hides it. The index field carries the position to select, from
 * PHOTO_INDEX or from saved state, into preparePhotos. preparePhotos first fills the SPOT or USER
 * extra into photos that lack them, then adds the photos to the adapter.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.LargePhotoGalleryAdapter;
import com.evnofen.adapter.PhotoGalleryAdapter;
import com.evnofen.adapter.SimpleViewHolder;
import com.evnofen.api.CacheStrategy;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Photo;
import com.evnofen.model.Spot;
import com.evnofen.model.User;
import com.evnofen.task.PhotoFetchTask;
import com.evnofen.util.DateUtil;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;
import com.evnofen.util.WeakRefMapUtil;
import com.evnofen.widget.CustomGallery;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PhotoViewActivity extends EvnofenPagingActivity<PhotoViewActivity> {
	/**
	 * Gallery position selected after photos are added; set in onCreate or onRestoreInstanceState
	 * and read in preparePhotos.
	 */
	private int index;

	private static final String LOG_TAG = "PhotoViewActivity";

	private static final String BUNDLE_KEY_SELECTED_INDEX = "BUNDLE_KEY_SELECTED_INDEX";

	private CustomGallery gallery;

	private Drawable userGlyphPlaceholder;

	private Drawable stampGlyphPlaceholder;

	/**
	 * Values of the PHOTO_VIEW_PREFERENCE extra, choosing whether the overlay row shows the
	 * photo's spot or its user.
	 */
	public static final int PREFER_SPOT = 0;
	public static final int PREFER_USER = 1;

	private Spot spot;
	private User user;

	private int viewPreference = PREFER_SPOT;

	static class ViewHolder extends SimpleViewHolder {
		TextView firstLine;
		TextView secondLine;
		TextView thirdLine;
	}

	@Override
	protected void refresh(boolean clearCache) {
		// A URL extra wins, and the photos are fetched with clearCache mapped to a hard refresh.
		// Otherwise the list is read from the reference map, and if getItem returns null the
		// gallery stays empty.
		if (getIntent().getExtras().containsKey("PHOTOS_URL")) {
			new PhotoFetchTask<PhotoViewActivity>(this, (String) getIntent().getExtras().get("PHOTOS_URL"), CacheStrategy.isHardRefresh(clearCache)).execute();
		} else {
			if (getIntent().getExtras().containsKey("REF_MAP_KEY")) {
				final ArrayList<Photo> photos = (ArrayList<Photo>) WeakRefMapUtil.getItem(getApp().getReferenceMap(), getIntent().getExtras().getLong("REF_MAP_KEY"));
				if (photos != null) {
					preparePhotos(photos);
				}
			}
		}
	}

	@Override
	protected void loadMoreItems() {
		// Later pages always ignore the cache; nextPage is held by the paging base class.
		new PhotoFetchTask<PhotoViewActivity>(this, nextPage, CacheStrategy.IGNORE_CACHE_STRATEGY).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userGlyphPlaceholder = getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small);
		stampGlyphPlaceholder = getResources().getDrawable(R.drawable.glyph_stamp_placeholder_small);

		setContentView(R.layout.layout_photo_gallery);
		
		final CustomGallery g = getGallery();

		if (getIntent().getExtras().containsKey("USER")) {
			user = (User) getIntent().getExtras().get("USER");
		}

		if (getIntent().getExtras().containsKey("SPOT")) {
			spot = (Spot) getIntent().getExtras().get("SPOT");
		}

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View view, int position, long id) {
				// The overlay is bound again only while it is hidden; when it is already visible,
				// the click just hides it below.
				final View rowContainer = findViewById(R.id.row_photo_container);

				if (rowContainer.getVisibility() == View.INVISIBLE || rowContainer.getVisibility() == View.GONE) {
					final ViewHolder holder = new ViewHolder();
					final Photo photo = (Photo) ad.getItemAtPosition(position);
					// The holder's hashCode is set from the photo, and the bind methods pass
					// holder and photo together to SafeImageCallback.
					holder.hashCode = photo.hashCode();
					holder.imageView = (ImageView) findViewById(R.id.row_photo_image_view);
					holder.firstLine = (TextView) findViewById(R.id.row_photo_first_line);
					holder.secondLine = (TextView) findViewById(R.id.row_photo_second_line);
					holder.thirdLine = (TextView) findViewById(R.id.row_photo_third_line);

					// Defaults to PREFER_SPOT. If the preferred side is null on the photo, nothing
					// falls back to the other side: PREFER_USER with a spot-only photo binds no
					// name or image and only logs an error.
					viewPreference = getIntent().getExtras().getInt("PHOTO_VIEW_PREFERENCE", PREFER_SPOT);

					if (photo.getUser() != null && viewPreference == PREFER_USER) {
						ViewUtils.setTextOrHide(holder.firstLine, photo.getUser().getName());
						bindUserListImage(holder, photo);
					} else {
						if (photo.getSpot() != null && viewPreference == PREFER_SPOT) {
							ViewUtils.setTextOrHide(holder.firstLine, photo.getSpot().getName());
							bindSpotListImage(holder, photo);
						} else {
							Log.e(LOG_TAG, "No user or spot found it photo object");
						}
					}

					ViewUtils.setTextOrHide(holder.secondLine, photo.getMessage());

					ViewUtils.setTextOrHide(holder.thirdLine, getString(R.string.time_ago, DateUtil.timeAgo(photo.getCreatedAt(), new Date(), getActivity())));

					rowContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent checkinIntent = new Intent(PhotoViewActivity.this, StoryDetailActivity.class);
							checkinIntent.putExtra("STORY_ID", photo.getStoryUrl());
							startActivity(checkinIntent);
						}
					});
				}

				// Toggles the row: INVISIBLE or GONE becomes VISIBLE, and VISIBLE becomes
				// INVISIBLE.
				if (rowContainer.getVisibility() == View.VISIBLE) {
					rowContainer.setVisibility(View.INVISIBLE);
				} else {
					rowContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		
		g.setOnScrollListener(new CustomGallery.OnScrollListener() {
			@Override
			public void onScroll() {
				findViewById(R.id.row_photo_container).setVisibility(View.INVISIBLE);
			}
		});
		
		g.setOnFlingListener(new  CustomGallery.OnFlingListener() {
			@Override
			public void onFling() {
				findViewById(R.id.row_photo_container).setVisibility(View.INVISIBLE);
			}
		});

		// Without PHOTO_INDEX, index keeps its default of 0, so the first photo is selected unless
		// saved state replaces it.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("PHOTO_INDEX")) {
			index = getIntent().getExtras().getInt("PHOTO_INDEX");
		}

		gallery = getGallery();
		// The adapter must be set here, because preparePhotos casts gallery.getAdapter() to
		// PhotoGalleryAdapter when refresh runs in onPostCreate.
		gallery.setAdapter(new LargePhotoGalleryAdapter(this, this));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after onRestoreInstanceState, so a restored index is already in place
		// when preparePhotos selects it.
		refresh(false);
	}


	/**
	 * Elements that are not Photo skip the fill-in but are still passed to the adapter as they
	 * are.
	 */
	private void preparePhotos(ArrayList photos) {
		final Iterator<?> iterator = photos.iterator();
		while (iterator.hasNext()) {
			final Object next = iterator.next();
			if (next instanceof Photo) {
				addUserAndSpotToPhoto((Photo) next);
			}
		}

		((PhotoGalleryAdapter) gallery.getAdapter()).addPhotos(photos);
		gallery.setSelection(index);
	}

	/**
	 * Fills at most one side. A photo missing its spot gets the SPOT extra if one exists, and only
	 * otherwise is a missing user filled, so a photo lacking both receives only the spot.
	 */
	private void addUserAndSpotToPhoto(Photo photo) {
		if (photo.getSpot() == null && spot != null) {
			photo.setSpot(spot);
		} else {
			if (photo.getUser() == null && user != null) {
				photo.setUser(user);
			}
		}
	}

	private CustomGallery getGallery() {
		return (CustomGallery) findViewById(R.id.detail_photo_gallery);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the first visible position rather than the starting index, so a recreated activity
		// returns to the photo that was on screen.
		outState.putInt(BUNDLE_KEY_SELECTED_INDEX, getGallery().getFirstVisiblePosition());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		index = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_INDEX);
	}

	private void bindUserListImage(ViewHolder holder, Photo o) {
		// The placeholder shows until the cached image arrives; avatars go through the small
		// rounded-avatar factory, while spot images use the default cache.
		holder.imageView.setImageDrawable(userGlyphPlaceholder);
		ImageCache.getInstance(this, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY).loadDrawable(o.getUser().getImageUrl(), new SafeImageCallback(holder, o));
	}

	private void bindSpotListImage(ViewHolder holder, Photo o) {
		holder.imageView.setImageDrawable(stampGlyphPlaceholder);
		ImageCache.getInstance(this).loadDrawable(o.getSpot().getListImageUrl(), new SafeImageCallback(holder, o));
	}
}
