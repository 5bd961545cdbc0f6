/*
 * Drives a feed list from one cursor whose integer type column decides each row's kind. Types 2
 * and 3 are story rows, 4 and 5 are photo rows, 6 is a load-more row, and 1 and any unknown type
 * share one fixed layout. newView picks the layout for the type, and bindView fills it through the
 * matching row helper; photo rows also get a flag telling whether the following row is a photo
 * too. getItemViewType repositions the adapter's cursor, so code must read the current row before
 * it looks at another position. Position-keyed caches, including soft references to parsed stories
 * for the pinned header, are dropped whenever the content changes.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.activity.LoadMoreContext;
import com.evnofen.adapter.row.LoadMoreAdapter;
import com.evnofen.adapter.row.PhotoRowAdapter;
import com.evnofen.adapter.row.StoryListItemMultipleUserRowAdapter;
import com.evnofen.adapter.row.StoryListItemSingleUserRowAdapter;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.LoadMore;
import com.evnofen.model.Story;
import com.evnofen.model.StoryActivityModel;
import com.evnofen.model.StoryListItemPhoto;
import com.evnofen.model.StoryListItemPhotoWithIndicator;
import com.evnofen.model.StoryListItemStoryMultipleUser;
import com.evnofen.model.StoryListItemStorySingleUser;
import com.evnofen.util.ImageCache;
import com.evnofen.widget.ProportionalImageView;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StoryActivityAdapter extends CursorAdapter implements
		PinnedHeaderAdapterInterface {
	private static final String LOG_TAG = "StoryActivityAdapter";
	/**
	 * Load-more state handed to LoadMoreAdapter when a type-6 row is bound; it is null until
	 * setLoadMore is called.
	 */
	private LoadMore loadMore;
	private LayoutInflater mInflater;
	private Map<Integer, Integer> pinnedHeaderStateMap = new HashMap<Integer, Integer>();
	/**
	 * Memo of getNextNonPhotoPositionBrute results keyed by starting position; entries go stale
	 * when rows change, which is why clearCaches empties it.
	 */
	private Map<Integer, Integer> nextNonPhotoPositionMap = new HashMap<Integer, Integer>();
	/**
	 * Memo of the nearest type-2 row at or above a position, filled by getPreviousCheckinPosition.
	 */
	private Map<Integer, Integer> previousCheckinPositionMap = new HashMap<Integer, Integer>();
	/**
	 * Parsed stories keyed by row position; soft references let the garbage collector reclaim them
	 * under memory pressure, after which they are rebuilt from the cursor.
	 */
	private Map<Integer, SoftReference<Story>> storyCache = new HashMap<Integer, SoftReference<Story>>();
	private static final int MAX_PHOTOS_IN_FEED = 4;
	/**
	 * Cursor column holding each row's type; getItemViewType reads it with getInt.
	 */
	public static final String COLUMN_TYPE = "type";
	private Context mContext;
	/**
	 * Passed through to PhotoRowAdapter.bindMatchboxHolder for both photo row kinds; set with
	 * setFeedPhotoProcessor.
	 */
	private FeedPhotoProcessor feedPhotoProcessor;
	private LoadMoreContext mLoadMoreContext;

	public StoryActivityAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		mInflater = LayoutInflater.from(context);

	}

	/**
	 * Also keeps the load-more context that is passed on to type-6 rows; the two-argument
	 * constructor leaves it null.
	 */
	public StoryActivityAdapter(Context context, Cursor c,
			LoadMoreContext loadMoreContext) {
		super(context, c);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mLoadMoreContext = loadMoreContext;
	}

	public void setLoadMore(LoadMore loadMore) {
		this.loadMore = loadMore;
	}

	/**
	 * Views are created per row type, read from the row the cursor is on. Type 1 and any unlisted
	 * type inflate the same layout without a holder tag, and bindView leaves those rows untouched.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		switch (getItemViewType(cursor.getPosition())) {
		case 2: // story with multiple users
			view = StoryListItemMultipleUserRowAdapter.newView(context);
			break;
		case 4: // photo
			view = createPhotoActivity();
			break;
		case 5: // photo with "more photos" overlay
			view = createPhotoWithOverlayActivity();
			break;
		case 6: // load more
			view = LoadMoreAdapter.newView(context);
			break;
		case 1:
			view = mInflater.inflate(R.layout.row_where_are_you, null);
			break;
		case 3: // story with a single user
			view = StoryListItemSingleUserRowAdapter.newView(context);
			break;
		default:
			view = mInflater.inflate(R.layout.row_where_are_you, null);
			break;
		}
		return view;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		return 0;
	}

	/**
	 * Caches are keyed by row position, so they are emptied before the superclass reacts to the
	 * changed data; otherwise a reused position could return another row's story.
	 */
	@Override
	protected void onContentChanged() {
		clearCaches();
		super.onContentChanged();
	}

	public void clearCaches() {
		pinnedHeaderStateMap.clear();
		previousCheckinPositionMap.clear();
		nextNonPhotoPositionMap.clear();
		storyCache.clear();
	}

	/**
	 * Returns the first position after startingPosition that is not a photo row (type 4 or 5), or
	 * -1 if photos run to the end, memoising the answer per start.
	 */
	private int getNextNonPhotoPosition(Cursor cursor,
			int startingPosition) {
		if (!nextNonPhotoPositionMap.containsKey(startingPosition)) {
			nextNonPhotoPositionMap.put(startingPosition, getNextNonPhotoPositionBrute(cursor, startingPosition));
		}
		return nextNonPhotoPositionMap.get(startingPosition);
	}
	
	private int getNextNonPhotoPositionBrute(Cursor cursor,
			int startingPosition) {
		int result = -1;

		cursor.moveToPosition(startingPosition);
		// Example: with types 2,4,5,3 at positions 3 to 6 and a start of 3, positions 4 and 5 hit
		// continue and position 6 sets the result.
		for (int i = startingPosition + 1; i < getCount(); i++) {
			switch (getItemViewType(i)) {
			case 4:
			case 5:
				continue;
			default:
				result = i;
				break;
			}
			// Reached only from the default branch, because the break inside the switch leaves
			// just the switch; this break ends the loop at the first non-photo row.
			break;
		}

		return result;
	}

	/**
	 * Memoised form of the backward scan below; -1 is cached too, so a position with no type-2 row
	 * above it is not rescanned.
	 */
	private int getPreviousCheckinPosition(int startingPosition) {
		if (!previousCheckinPositionMap.containsKey(startingPosition)) {
			previousCheckinPositionMap.put(startingPosition, getPreviousCheckinPositionBrute(startingPosition));
		}
		return previousCheckinPositionMap.get(startingPosition);
	}
	
	private int getPreviousCheckinPositionBrute(int startingPosition) {
		int result = -1;
		// Scans from startingPosition itself down to 0, so a type-2 row returns its own position;
		// types 2,4,4 at positions 0 to 2 with a start of 2 give 0.
		for (int i = startingPosition; i > -1; i--) {
			int activityId = getItemViewType(i);
			if (activityId == 2) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Fills the pinned header with the spot image of the multiple-user story at or above position,
	 * showing a placeholder until the image cache delivers; the holder is created once and kept in
	 * the header's tag.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		PinnedHeaderHolder holder = (PinnedHeaderHolder) header.getTag();
		if (holder == null) {
			holder = new PinnedHeaderHolder();
			holder.imageView = (ImageView) header
					.findViewById(R.id.pinned_image_view);
			header.setTag(holder);
		} else {
			holder = (PinnedHeaderHolder) header.getTag();
		}
		
		// The result is used directly as a row position, so a type-2 row is expected at or above
		// position.
		int checkinPosition = getPreviousCheckinPosition(position);
		Story story = getStoryFromCacheOrCursor(checkinPosition);
		// The story's hash stored here is what PinnedHeaderHolder.equals compares, tying the
		// holder to the story now shown.
		holder.hashCode = story.hashCode();

		// The placeholder is set before loading so a reused header does not keep the previous
		// story's image while the new one loads.
		holder.imageView.setImageDrawable(header.getContext().getResources()
				.getDrawable(R.drawable.glyph_stamp_placeholder_small));

		ImageCache imageCache = ImageCache.getInstance(header.getContext());
		imageCache.loadDrawable(story.getSpot().getListImageUrl(),
				new SafeImageCallback(holder, story));
	}
	
	

	/**
	 * Layout for plain photo rows; unlike the overlay variant it leaves textViewMorePhotos null,
	 * which bindNormalPhoto checks for.
	 */
	private View createPhotoActivity() {

		View v = mInflater.inflate(R.layout.row_photo_cropped, null);
		PhotoRowAdapter.PhotoViewHolderMatchbox holder = new PhotoRowAdapter.PhotoViewHolderMatchbox();
		ImageView photoView = (ImageView) v
				.findViewById(R.id.row_photo_image_view);
		holder.imageView = photoView;
		holder.frameLayout = (FrameLayout) v
				.findViewById(R.id.row_photo_image_view_margin);
		v.setTag(holder);
		return v;

	}

	/**
	 * Same layout as createPhotoActivity, but it also keeps the more-photos label so
	 * bindPhotoWithOverlay can set its text and visibility.
	 */
	private View createPhotoWithOverlayActivity() {

		View v = mInflater.inflate(R.layout.row_photo_cropped, null);
		PhotoRowAdapter.PhotoViewHolderMatchbox holder = new PhotoRowAdapter.PhotoViewHolderMatchbox();
		ImageView photoView = (ImageView) v
				.findViewById(R.id.row_photo_image_view);
		holder.imageView = photoView;
		holder.frameLayout = (FrameLayout) v
				.findViewById(R.id.row_photo_image_view_margin);
		holder.textViewMorePhotos = (TextView) v
				.findViewById(R.id.row_photo_textview_more_photos);
		v.setTag(holder);
		return v;

	}

	private PhotoActivityHolder populatePhotoActivityHolder(View v) {
		PhotoActivityHolder holder = new PhotoActivityHolder();
		holder.imageView = (ProportionalImageView) v
				.findViewById(R.id.row_photo_image_view);
		return holder;
	}

	
	/**
	 * Keyed by the cursor's current position; a cleared soft reference falls through to reparsing
	 * the row and replacing the entry.
	 */
	private Story getStoryFromCacheOrCursor(Cursor cursor) {
		if (storyCache.containsKey(cursor.getPosition())) {
			SoftReference<Story> reference = storyCache.get(cursor.getPosition());
			Story story = reference.get();
			if (story != null) {
				return story;
			}
		}
		Story story = StoryActivityModel.getStoryFromCursor(cursor, mContext);
		storyCache.put(cursor.getPosition(), new SoftReference<Story>(story));
		return story;
	}
	
	/**
	 * Used by the pinned header; getItem moves the adapter's cursor to checkinPosition, so the
	 * cursor is left on that row afterwards.
	 */
	private Story getStoryFromCacheOrCursor(int checkinPosition) {
		if (storyCache.containsKey(checkinPosition)) {
			SoftReference<Story> reference = storyCache.get(checkinPosition);
			Story story = reference.get();
			if (story != null) {
				return story;
			}
		}
		Cursor cursor = (Cursor) getItem(checkinPosition);
		Story story = StoryActivityModel.getStoryFromCursor(cursor, mContext);
		storyCache.put(cursor.getPosition(), new SoftReference<Story>(story));
		return story;
	}
	
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		// Taken once per bind and passed to both story row binders.
		Date currentTime = new Date();

		switch (getItemViewType(cursor.getPosition())) {
		case 6: // load more
			LoadMoreAdapter.LoadMoreHolder loadMoreHolder = (LoadMoreAdapter.LoadMoreHolder) v
					.getTag();
			LoadMoreAdapter.bindView(loadMoreHolder, loadMore, context,
					mLoadMoreContext);
			break;
		
		case 3: // story with a single user
			StoryListItemSingleUserRowAdapter.Holder singleUserHolder =
				(StoryListItemSingleUserRowAdapter.Holder) v.getTag();
			StoryListItemStorySingleUser storySingleUser = StoryListItemStorySingleUser.fromCursor(cursor);
			StoryListItemSingleUserRowAdapter.bind(context, currentTime, singleUserHolder, storySingleUser);
			break;
			
		case 2: // story with multiple users
			bindNormalActivity(v, context, cursor, currentTime);
			break;

		case 5: // photo with "more photos" overlay
			bindPhotoWithOverlay(v, cursor);
			break;

		case 4: // photo
			// The photo is parsed here, before isNextItemPhoto moves the cursor to the next row
			// through getItemViewType; swapping the two would read the photo from the wrong row.
			StoryListItemPhoto storyListItemPhoto = StoryListItemPhoto
					.fromCursor(cursor);
			bindNormalPhoto(v, storyListItemPhoto, isNextItemPhoto(cursor));
			break;

		default:
			break;
		}
	}

	private void bindPhotoWithOverlay(View v, Cursor cursor) {
		PhotoRowAdapter.PhotoViewHolderMatchbox photoHolder = (PhotoRowAdapter.PhotoViewHolderMatchbox) v
				.getTag();

		// The row is parsed before isNextItemPhoto moves the cursor, and the extra-photo count is
		// later read from this parsed object rather than from the cursor.
		StoryListItemPhotoWithIndicator storyListPhotoWithIndicator = StoryListItemPhotoWithIndicator
				.fromCursor(cursor);
		
		photoHolder.hashCode = storyListPhotoWithIndicator.hashCode();
		final boolean shouldAddGutter = isNextItemPhoto(cursor);
		PhotoRowAdapter.bindMatchboxHolder(v.getContext(), feedPhotoProcessor,
				photoHolder, storyListPhotoWithIndicator, shouldAddGutter);

		int photoExtraCount = storyListPhotoWithIndicator
				.getNumAdditonalPhotos();
		// A count of zero or less hides the label; exactly 1 picks the singular string, so 1 gives
		// x_previous_photo and 3 gives x_previous_photos, each formatted with the count.
		if (photoExtraCount > 0) {
			int xPreviousPhotos = R.string.x_previous_photos;
			if (photoExtraCount == 1) {
				xPreviousPhotos = R.string.x_previous_photo;
			} 
			photoHolder.textViewMorePhotos.setText(mContext.getString(
					xPreviousPhotos, photoExtraCount));
			photoHolder.textViewMorePhotos.setVisibility(View.VISIBLE);
		} else {
			photoHolder.textViewMorePhotos.setVisibility(View.GONE);
		}

	}

	private void bindNormalPhoto(View v,
			StoryListItemPhoto storyListItemPhoto,
			boolean shouldAddGutter) {
		PhotoRowAdapter.PhotoViewHolderMatchbox photoHolder = (PhotoRowAdapter.PhotoViewHolderMatchbox) v
				.getTag();
		photoHolder.hashCode = storyListItemPhoto.hashCode();
		if (photoHolder.textViewMorePhotos != null) {
			photoHolder.textViewMorePhotos.setVisibility(View.GONE);
		}
		PhotoRowAdapter.bindMatchboxHolder(v.getContext(), feedPhotoProcessor,
				photoHolder, storyListItemPhoto, shouldAddGutter);
	}

	private void bindNormalActivity(View v, Context context, Cursor cursor,
			Date currentTime) {
		StoryListItemMultipleUserRowAdapter.Holder holder = (StoryListItemMultipleUserRowAdapter.Holder) v.getTag();
		StoryListItemStoryMultipleUser storyListItemStoryMultipleUser = StoryListItemStoryMultipleUser
				.fromCursor(cursor);
		StoryListItemMultipleUserRowAdapter.bind(context, currentTime, holder,
				storyListItemStoryMultipleUser);
	}

	/**
	 * True only when a next row exists and is a photo (type 4 or 5), so the last row gives false;
	 * when a next row exists, the cursor is left on it.
	 */
	private boolean isNextItemPhoto(Cursor cursor) {
		int nextItemPosition = cursor.getPosition() + 1;
		boolean shouldAddGutter = false;
		if (nextItemPosition < this.getCount()) {
			// 4 = photo, 5 = photo with overlay
			shouldAddGutter = (getItemViewType(nextItemPosition) == 4 || (getItemViewType(
					nextItemPosition) == 5));
		} else {
			shouldAddGutter = false;
		}
		return shouldAddGutter;
	}

	/**
	 * Equality needs the exact PinnedHeaderHolder class and the same stored story hash, so two
	 * header holders are equal whenever they were last stamped with the same story.
	 */
	static class PinnedHeaderHolder extends SimpleViewHolder {
		@Override
		public boolean equals(Object o) {
			return o != null && o.getClass() == PinnedHeaderHolder.class
					&& ((PinnedHeaderHolder) o).hashCode == PinnedHeaderHolder.this.hashCode;
		}
	}

	static class PhotoActivityHolder extends SimpleViewHolder {
		ProportionalImageView imageView;
		TextView message;
	}

	/**
	 * Builds the header sentence from the story's user count and spot name; each name is
	 * HTML-escaped before Html.fromHtml so characters such as < or & in a name show as text, not
	 * markup.
	 */
	public static Spanned createHeaderStoryLine(Story story, Context context) {
		Spanned sb;
		switch (story.getUsers().size()) {
		// A story with no users logs an error and yields an empty Spanned instead of throwing.
		case 0:
			Log.e(LOG_TAG, "A story with no users was detected");
			sb = Html.fromHtml("");
			break;
		case 1:
			sb = Html.fromHtml(String.format(context
					.getString(R.string.story_header_one_person), TextUtils
					.htmlEncode(story.getUsers().get(0).getFirstName()),
					TextUtils.htmlEncode(story.getSpot().getName())));
			break;
		case 2:
			sb = Html.fromHtml(context.getString(
					R.string.story_header_two_people, TextUtils
							.htmlEncode(story.getUsers().get(0).getFirstName()),
					TextUtils.htmlEncode(story.getUsers().get(1).getFirstName()),
					TextUtils.htmlEncode(story.getSpot().getName())));
			break;
		case 3:
			sb = Html.fromHtml(context.getString(
					R.string.story_header_three_people, TextUtils
							.htmlEncode(story.getUsers().get(0).getFirstName()),
					TextUtils.htmlEncode(story.getUsers().get(1).getFirstName()),
					TextUtils.htmlEncode(story.getUsers().get(2).getFirstName()),
					TextUtils.htmlEncode(story.getSpot().getName())));
			break;
		case 4:
			sb = Html.fromHtml(context.getString(
					R.string.story_header_four_people, TextUtils
							.htmlEncode(story.getUsers().get(0).getFirstName()),
					TextUtils.htmlEncode(story.getUsers().get(1).getFirstName()),
					TextUtils.htmlEncode(story.getUsers().get(2).getFirstName()),
					TextUtils.htmlEncode(story.getUsers().get(3).getFirstName()),
					TextUtils.htmlEncode(story.getSpot().getName())));

			
			break;
		// Five or more users show the first three names plus the rest as a number; 7 users give
		// "4".
		default:
			sb = Html.fromHtml(context
					.getString(R.string.story_header_four_plus_people, TextUtils
							.htmlEncode(story.getUsers().get(0).getFirstName()),
							TextUtils.htmlEncode(story.getUsers().get(1)
									.getFirstName()), TextUtils
									.htmlEncode(story.getUsers().get(2)
											.getFirstName()),
							TextUtils.htmlEncode(String.valueOf(story
									.getUsers().size() - 3)), TextUtils
									.htmlEncode(story.getSpot().getName())));
			break;
		}
		return sb;
	}

	/**
	 * Reports 0 when no cursor is set, so the list can be drawn before data arrives.
	 */
	@Override
	public int getCount() {
		Cursor c = getCursor();
		return c != null ? c.getCount() : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView expects every value from getItemViewType to be below this count, so the type column
	 * must hold 0 to 9; the types handled here are 1 to 6.
	 */
	@Override
	public int getViewTypeCount() {
		return 10;
	}

	/**
	 * Moves the shared cursor to position as a side effect, which isNextItemPhoto, getStoryId and
	 * the bind order above all have to allow for.
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor c  = getCursor();
		c.moveToPosition(position);
		return c.getInt(c.getColumnIndex(COLUMN_TYPE));
	}

	public void setFeedPhotoProcessor(FeedPhotoProcessor feedPhotoProcessor) {
		this.feedPhotoProcessor = feedPhotoProcessor;
	}

	/**
	 * Reads the story_id column after moving the shared cursor to position.
	 */
	private String getStoryId(int position) {
		getCursor().moveToPosition(position);
		return getCursor().getString(
				getCursor().getColumnIndex("story_id"));
	}

	/**
	 * Returns the first story row (type 2 or 3) whose story_id equals selectedStoryId, or 0 when
	 * none matches or no cursor is set; selectedStoryId must be non-null because equals is called
	 * on it.
	 */
	public int findPositionForStory(String selectedStoryId) {
		int position = 0;
		Cursor c = getCursor();
		if (c != null) {
			c.moveToFirst();
			final int count = c.getCount();
			for (int i = 0; i < count; i++) {
				int itemViewType = getItemViewType(i);
				// only story rows (single or multiple users) carry a story id
				if (itemViewType == 3
						|| itemViewType == 2) {
					String storyId = getStoryId(i);

					if (selectedStoryId.equals(storyId)) {
						position = i;
						break;
					}

				}
			}
		}
		return position;
	}

}
