/*
 * Fills a spot's detail screen from a Spot model and wires each tappable part to another activity
 * or an outside intent. Both public methods take the hosting SpotActivity. bind sets the title,
 * address, images and like button, rebuilds the info rows and adds the highlight sections, while
 * updateIamHereButton sets the check-in button from the distance between the device's current
 * coordinates and the spot. A model handed to another screen travels either as an intent extra or
 * as a weak reference in the app's reference map, under a key passed in the intent. The static
 * currentState is shared by every caller, and bind resets it when told the check-in state is
 * stale.
 */
package com.evnofen.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.activity.AddHighlightActivity;
import com.evnofen.activity.HighlightSummaryListActivity;
import com.evnofen.activity.SpotActivity;
import com.evnofen.activity.SpotMapActivity;
import com.evnofen.activity.StoryDetailActivity;
import com.evnofen.activity.StoryListActivity;
import com.evnofen.activity.UserActivity;
import com.evnofen.activity.WhoAreYouWithActivity;
import com.evnofen.adapter.row.HighlightSummaryRowAdapter;
import com.evnofen.adapter.row.MetaRowAdapter;
import com.evnofen.image.callback.ImageViewSafeImageCallbackWithAnimation;
import com.evnofen.location.LocationMeasurer;
import com.evnofen.model.Coordinates;
import com.evnofen.model.Distance;
import com.evnofen.model.Highlight;
import com.evnofen.model.HighlightTypeWithCount;
import com.evnofen.model.Spot;
import com.evnofen.provider.StoryProvider;
import com.evnofen.provider.VisitedSpotsProvider;
import com.evnofen.task.FetchMyListsTask;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ImageViewSafeImageCallback;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;
import com.evnofen.widget.EvnofenButton;
import com.evnofen.widget.LikeButton;
import com.evnofen.widget.PredicateLayout;

import java.lang.ref.WeakReference;
import java.util.Date;

public class SpotDetailController {

	private static final String GEO_QUERY_URI_PREFIX = "geo:";

	protected static final int ZOOM_LEVEL = 15;

	/**
	 * Height of the requested map image; its width comes from the display in constructMapUrl.
	 */
	public static final int MAP_HEIGHT = 300;

	public static final int HIGHLIGHT_TYPE_COUNT_HORIZONTAL_SPACING = 8;
	public static final int HIGHLIGHT_TYPE_COUNT_VERTICAL_SPACING = 8;
	
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_CHECKED_IN = 1;
	private static final int STATE_CAN_CHECK_IN = 2;
	private static final int STATE_CANT_CHECK_IN = 3;
	/**
	 * Static, so it is shared across all spot screens rather than held per activity.
	 */
	private static int currentState = STATE_UNKNOWN;

	/**
	 * Compared against Distance.asDouble(), so it is in whatever unit that method returns.
	 */
	protected static final int CHECKIN_RADIUS = 10000;
	
	public static void updateIamHereButton(final SpotActivity activity, final Spot model, boolean checkinStateStale) {
		EvnofenButton spotParticipationButton = (EvnofenButton)activity.findViewById(R.id.detail_spot_im_here_button);
		
		Coordinates currentLocation = activity.getApp().getCurrentCoordinates().getValue();
		
		// Stays null when the device location is unknown or the spot has no coordinate, which the
		// later checks treat like being in range.
		Distance d = null;
		if (currentLocation != null && currentLocation.isKnown()
				&& model.getCoordinate() != null) {
			d = LocationMeasurer.distanceBetween(currentLocation, model
					.getCoordinate());

			if (d.asDouble() > CHECKIN_RADIUS) {
				// do nothing
			}
		}
		
		// bind up values for wiring up the show story button
		String latestStoryId = null;
		if (d == null 
			||	d.asDouble() < CHECKIN_RADIUS) {
			latestStoryId = StoryProvider.getInstance(activity.getApp()).getStoryIdOfUserLatestStoryAtSpot(model.getUrl());
		}
		
		if (d != null && d.asDouble() > CHECKIN_RADIUS)  {
			spotParticipationButton.setEnabled(false);
			spotParticipationButton.setText(activity.getResources().getString(R.string.im_here));
			
		} else if (latestStoryId != null) {
			spotParticipationButton.setEnabled(true);
			spotParticipationButton.setText(activity.getResources().getString(R.string.show_story));
		} else {
			spotParticipationButton.setEnabled(true);
			spotParticipationButton.setText(activity.getResources().getString(R.string.im_here));
		}
		
		// With no known distance this becomes 0.0, so the click handler never shows the too-far
		// dialog in that case.
		final double distanceToSpot = d !=null ? d.asDouble() : 0.0;
		final String storyId = latestStoryId;
		
		activity.findViewById(R.id.detail_spot_im_here_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (distanceToSpot > CHECKIN_RADIUS) {
					Bundle b = new Bundle();
					b.putString("title", activity.getResources().getString(
							R.string.too_far_away_title));
					b.putString("message", activity.getResources().getString(
							R.string.too_far_away_message));

					// The dialog reads its title and message from this static bundle, so the
					// bundle must be set before showDialog is called.
					DialogUtil.setCustomDialogBundle(b);
					activity.showDialog(DialogUtil.DIALOG_CUSTOM_ALERT);
					return;
					
				} else if (storyId != null) {
					Intent i = new Intent(activity, StoryDetailActivity.class);
					i.putExtra("STORY_ID", storyId);
					activity.startActivity(i);
					
				} else  {
					Intent i = new Intent(activity, WhoAreYouWithActivity.class);
					i.putExtra("SPOT", model);
					// Request code 1 lets the activity's result handling tell check-in results
					// apart from the add-highlight result (code 2).
					activity.startActivityForResult(i, 1);
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	public static View bind(final SpotActivity activity, final Spot model, boolean checkinStateStale) {

		// The activity owns the detail view. This method only fills it in and returns the same
		// instance.
		final View spotDetailView = activity.getDetailView(); 

		if (checkinStateStale) {
			currentState = STATE_UNKNOWN;
		}

		((TextView)spotDetailView.findViewById(R.id.detail_spot_title_textview)).setText(model.getName());
		
		if (model.getAddress() != null) {
			ViewUtils.setTextOrInvisible((TextView)spotDetailView.findViewById(R.id.detail_spot_subtitle_textview), model.getAddress().toString());
			
		}
		
		Drawable logo = activity.getResources().getDrawable(R.drawable.glyph_stamp_placeholder_large);
		ImageView iconImageView = (ImageView)spotDetailView.findViewById(R.id.detail_spot_icon_imageview);
		// The placeholder is shown first, and the hi-res image replaces it only if one is
		// configured and the load completes.
		ViewUtils.setDrawableOrHide(iconImageView, logo);
		if (!StringUtil.isNullOrEmpty(model.getHiResImageUrl())) {
			activity.getApp().getImageCache().loadDrawable(model.getHiResImageUrl(), 
					new ImageViewSafeImageCallbackWithAnimation((ImageView)spotDetailView.findViewById(R.id.detail_spot_icon_imageview)));
		}
		
		if(model.getLike()!= null)
		{
			((LikeButton)spotDetailView.findViewById(R.id.like_button)).bind(model.getLike(), Spot.constructSpotUrl(model), activity);
		}
		
		if (model.getCoordinate() != null) {
			ImageCache.getInstance(activity).loadDrawable(constructMapUrl(model.getCoordinate(),
					activity)
					, new ImageViewSafeImageCallbackWithAnimation((ImageView) spotDetailView
							.findViewById(R.id.detail_spot_map_imageview)));
		}

		// Clicking the map parks a weak reference to the model under the activity's spot key.
		// SpotMapActivity gets only the key, so the model can be collected if nothing else holds
		// it.
		spotDetailView.findViewById(R.id.detail_spot_map_imageview)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Long ref = activity.getRefSpotKey();
						activity.getApp().getReferenceMap().put(ref, new WeakReference<Object>(model));
						Intent i = new Intent(activity, SpotMapActivity.class);
						i.putExtra("REF_MAP_KEY", ref);
						activity.startActivity(i);
					}
				});

		spotDetailView.findViewById(R.id.layout_spot_detail_empty_map_frame)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The empty-map frame forwards to the map image's click, so both areas
						// open the map the same way.
						spotDetailView.findViewById(R.id.detail_spot_map_imageview).performClick();						
					}
				});

		ViewGroup rowContainer = (ViewGroup) spotDetailView
				.findViewById(R.id.detail_spot_row_container);
		// Clearing the container first keeps repeated binds from stacking duplicate rows.
		rowContainer.removeAllViews();
		
		final View convertView = spotDetailView;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewUtils.setTextOrHide((TextView) spotDetailView
				.findViewById(R.id.detail_spot_description), model.getDescription());

		// Add up to five "meta" rows below the stamp image + map image -
		// description string + hours string
		if (!StringUtil.isNullOrEmpty(model.getHours())) {

			MetaRowAdapter.bindRow(activity, rowContainer, model.getHours(),
					R.string.hours);
		}

		// address string
		if (model.getAddress() != null
				&& !StringUtil
						.isNullOrEmpty(model.getAddress().getStreetAddress())) {
			// Tapping the address opens a map search for the street, then " locality" and ",
			// region" when present. Street S, locality L and region R become the encoded query "S
			// L, R".
			View addressRow = MetaRowAdapter.bindRow(activity, rowContainer,
					model.getAddress().getStreetAddress(), R.string.address);
			addressRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String location = model.getAddress().getLocality();
					String state = model.getAddress().getRegion();

					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse(new StringBuilder("http://maps.google.com/maps?q=")
									.append(Uri.encode(new StringBuilder().append(model.getAddress().getStreetAddress())
											.append(location != null ? new StringBuilder(" ").append(location).toString() : "")
											.append(state != null ? new StringBuilder(", ").append(state).toString() : "")
															.toString()))
									.toString()));
					activity.startActivity(i);
				}
			});
		}

		// phone number string
		if (!StringUtil.isNullOrEmpty(model.getPhoneNumber())) {
			View phoneRow = MetaRowAdapter.bindRow(activity, rowContainer,
					model.getPhoneNumber(), R.string.phone_number);
			phoneRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the dialer with the number prefilled, using ACTION_DIAL rather than
					// placing the call.
					Intent i = new Intent(Intent.ACTION_DIAL, Uri
							.parse(new StringBuilder("tel:").append(
									model.getPhoneNumber()).toString()));
					activity.startActivity(i);

				}
			});
		}

		// website string
		if (model.getWebsites() != null && model.getWebsites().size() > 0) {
			// Only the first website in the list gets a row.
			MetaRowAdapter.bindWebsite(activity, rowContainer, model
					.getWebsites().get(0));
		}

		// Twitter String
		MetaRowAdapter.bindTwitter(activity, rowContainer, model
				.getTwitterUsername());
		
		// All stories
		View storyRow = MetaRowAdapter.bindRow(activity, rowContainer,
				null, R.string.stories);
		storyRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(activity, StoryListActivity.class);
				// The stories list URL is built by appending "/stories" to the spot URL.
				i.putExtra("STORIES_URL", model.getUrl() + "/stories");
				i.putExtra("SPOT", model);
				activity.startActivity(i);
			}
		});

		// highlights		
		if ((model.getSampleHighlights() != null && model
				.getSampleHighlights().size() > 0)
				|| (model.getHighlightTypeWithCounts() != null && model
						.getHighlightTypeWithCounts().size() > 0)) {
			View header = inflater.inflate(R.layout.header_light, null);
			TextView headerTextView = (TextView) header
					.findViewById(R.id.list_view_row_header);

			ViewUtils.setTextOrHide(headerTextView,
					activity.getResources().getString(R.string.highlights));

			rowContainer.addView(header);
		}
		
		// sample
		if (model.getSampleHighlights() != null && model
				.getSampleHighlights().size() > 0) {
			for (final Highlight highlight : model.getSampleHighlights()) {
				// The row is attached before bind, and bind depends on the Holder that newView
				// stored as the row's tag.
				View convertViewForRow = HighlightSummaryRowAdapter.newView(activity);
				rowContainer.addView(convertViewForRow);
				HighlightSummaryRowAdapter.bind((HighlightSummaryRowAdapter.Holder)convertViewForRow.getTag(), highlight, activity,
						1);
			
				// A sample row opens the profile of the user who wrote that highlight, not the
				// highlight itself.
				convertViewForRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, UserActivity.class);
						i.putExtra("USER", highlight.getUser());
						activity.startActivity(i);
					}
				});
			}
		}
		
		// highlight buttons
		if (model.getHighlightTypeWithCounts() != null && model
				.getHighlightTypeWithCounts().size() > 0) {
			// PredicateLayout places each button with 8 horizontal and 8 vertical spacing, passed
			// through its own LayoutParams.
			PredicateLayout buttonContainer = (PredicateLayout) inflater
					.inflate(R.layout.row_highlight_button_container, null);
			rowContainer.addView(buttonContainer);

			for (HighlightTypeWithCount c : model.getHighlightTypeWithCounts()) {
				buttonContainer
						.addView(
								createHighlightButton(activity, c, model),
								new PredicateLayout.LayoutParams(
										HIGHLIGHT_TYPE_COUNT_HORIZONTAL_SPACING,
										HIGHLIGHT_TYPE_COUNT_VERTICAL_SPACING));
			}
		}

		// A fresh FetchMyListsTask is created on each click because an AsyncTask-style task runs
		// only once.
		activity.findViewById(R.id.layout_spot_detail_button_add_to_list)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new FetchMyListsTask(activity).execute();
					}
				});

		activity.findViewById(R.id.layout_spot_detail_edit_text_highlight)
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The text field acts only as a launcher. On gaining focus it opens
						// AddHighlightActivity with request code 2 and a new reference key. It
						// then hides the keyboard and clears focus so the next tap triggers it
						// again.
						if (hasFocus) {
							Intent i = new Intent(activity, AddHighlightActivity.class);
							Long id = activity.getApp().getUniqueRefId();
							activity.getApp().getReferenceMap().put(id, new WeakReference<Object>(model));
							i.putExtra("REF_MAP_KEY", id);
							activity.startActivityForResult(i, 2);
							InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							v.clearFocus();
						}
					}
				});

		// This is the detail view from getDetailView, returned so the caller can attach or reuse
		// it.
		return convertView;
	}

	private static View createHighlightButton(final Context context, final HighlightTypeWithCount c,
			final Spot model) {
		// Inflated without a parent, so bind adds it to the PredicateLayout afterwards.
		View button = LayoutInflater.from(context).inflate(
				R.layout.button_highlight, null);
		
		// Uses the callback without animation, unlike the spot and map images.
		ImageCache.getInstance(context).loadDrawable(c.getHighlightType()
				.getImageUrl(), new ImageViewSafeImageCallback((ImageView) button
				.findViewById(R.id.button_highlight_image_view)));

		ViewUtils.setTextOrHide((TextView) button
				.findViewById(R.id.button_highlight_count), c.getCount());

		ViewUtils.setTextOrHide((TextView) button
				.findViewById(R.id.button_highlight_text_view), c
				.getHighlightType().getName());

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						HighlightSummaryListActivity.class);
			// The list is opened with listing type 1 and the highlights header, fetching the path
			// built from the spot and this highlight type.
			i.putExtra("URL", SpotActivity.constructHighlightsPath(model, c.getHighlightType()));
				i.putExtra("SPOT", model);
				i.putExtra("LIST_HEADER", context.getString(R.string.highlights));
				i.putExtra("HIGHLIGHT_LISTING_TYPE", 1);
				context.startActivity(i);
			}

		});

		return button;
	}

	private static String constructMapUrl(Coordinates coordinate,
			Activity activity) {
		// Builds a static map image request centered on the spot at zoom 14 (ZOOM_LEVEL minus 1).
		// The width is the display width, so a 480-wide screen asks for size 480x300.
		return new StringBuilder("http://maps.googleapis.com/maps/api/staticmap?center=").append(
				coordinate.getLatitude()).append(",").append(
				coordinate.getLongitude()).append("&zoom=").append(
				ZOOM_LEVEL - 1).append("&size=").append(
				activity.getWindow().getWindowManager().getDefaultDisplay()
						.getWidth()).append("x").append(MAP_HEIGHT).append(
				"&maptype=roadmap&sensor=false").toString();
	}

	@SuppressWarnings("unused")
	private static int getCheckinState(EvnofenApp app, Spot model) {

		Date now = new Date();
		// 3 × 3,600,000 gives 10,800,000 ms, so a visit within the last three hours counts as
		// checked in.
		long threeHoursAgo = now.getTime() - 3 * (60 * 60 * 1000);

		// The recent-visit check comes first, so a spot visited within three hours reports
		// CHECKED_IN even if it now lacks a checkins URL or the device is out of range.
		if (VisitedSpotsProvider.getInstance(app).getVisitedLast(model.getUrl()) > threeHoursAgo) {
			return STATE_CHECKED_IN;
		}

		// a spot without a checkins URL or a known coordinate can't be checked in to
		if (StringUtil.isNullOrEmpty(model.getCheckinsUrl())
				|| !(model.getCoordinate() != null && !model.getCoordinate()
						.isUnknown())) {
			return STATE_CANT_CHECK_IN;
		}

		// Compares the device location against the UNKNOWN constant by reference. It measures with
		// distanceBetweenEdge rather than the distanceBetween used for the button, and being
		// exactly at the radius counts as too far.
		if (!(app.getCurrentCoordinates().getValue() != Coordinates.UNKNOWN && LocationMeasurer
				.distanceBetweenEdge(app.getCurrentCoordinates().getValue(),
						model.getCoordinate()).asDouble() < CHECKIN_RADIUS)) {

			return STATE_CANT_CHECK_IN;
		}

		return STATE_CAN_CHECK_IN;
	}
}
