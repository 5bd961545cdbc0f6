/*
 * Displays one story: a header of participant avatars and the spot image, a pinned-header list of
 * the story's photos and comments, and a bar for adding a comment or a camera photo. onCreate
 * either binds the locally stored story or starts a FetchStoryTask, and bind rebuilds every view,
 * listener and adapter from the story it is given, so each later update just calls bind again.
 * Broadcasts received between onResume and onPause either patch one photo's upload progress in
 * place or re-read the story and rebind. The list scroll position and the pending camera Uri are
 * saved with the instance state and restored into fields that the next bind or camera result
 * consumes.
 */
package com.evnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.R;
import com.evnofen.adapter.FeedPhotoProcessor;
import com.evnofen.adapter.PhotoUploadStatusProcessor;
import com.evnofen.adapter.SafeViewHolder;
import com.evnofen.adapter.StoryDetailAdapter;
import com.evnofen.api.CacheStrategy;
import com.evnofen.camera.CameraImageSupplier;
import com.evnofen.camera.CameraResult;
import com.evnofen.constants.RequestCode;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Like;
import com.evnofen.model.Photo;
import com.evnofen.model.Story;
import com.evnofen.model.User;
import com.evnofen.service.StoryHelper;
import com.evnofen.task.FetchStoryTask;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ImageViewSafeImageCallback;
import com.evnofen.util.ListViewUtil;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;
import com.evnofen.widget.EditTextBackEvent;
import com.evnofen.widget.EditTextImeBackListener;
import com.evnofen.widget.LikeButton;
import com.evnofen.widget.PinnedHeaderListView;

import java.util.List;

/**
 * This class is a view of a story
 */
public class StoryDetailActivity extends EvnofenActionBarActivity<StoryDetailActivity> implements PinnedHeaderListView.KeyboardShownListener, TaskAwareActivity<StoryDetailActivity>, LikeableTaskAwareActivity<StoryDetailActivity> {

    /**
     * Tag for all log output here, including from the static upload helper.
     */
    private static String LOG_TAG = "StoryDetailActivity";

    /**
     * Bundle key for the adapter position of the first visible list row.
     */
    private static final String BUNDLE_SAVED_POSITION = "BUNDLE_SAVED_POSITION";

    /**
     * Bundle key for that row's top edge in pixels, which is negative when the row is partly
     * scrolled off.
     */
    private static final String BUNDLE_SAVED_TOP_OFFSET = "BUNDLE_SAVED_TOP_OFFSET";

    /**
     * Bundle key for the camera output Uri, kept so a recreated activity can still read the
     * captured image.
     */
    private static final String BUNDLE_KEY_IMAGE_URI = "BUNDLE_KEY_IMAGE_URI";

    public static final String ACTION_ADD_PHOTO = "ACTION_ADD_PHOTO";

    /**
     * Story currently bound; null until the first bind, which is why the receiver and the result
     * handler test it.
     */
    private Story story;

    /**
     * Row models for the adapter, rebuilt from the story on every bind.
     */
    private List modelObjects;

    /**
     * Replaced on every bind, so anything holding the old adapter stops seeing updates.
     */
    private StoryDetailAdapter checkinAdapter;

    /**
     * Created at the end of bind; updatePhoto checks it for null before posting progress.
     */
    private PhotoUploadStatusProcessor photoUploadStatusProcessor;

    /**
     * Non-null only between onResume and onPause; the null check keeps onResume from registering a
     * second receiver.
     */
    private UpdateStoryReceiver storyDetailReceiver;

    /**
     * Scroll position to reapply in bind; set by onRestoreInstanceState or by bind itself, and not
     * cleared after use.
     */
    private Integer restoredPosition = null;

    /**
     * Pixel offset paired with restoredPosition; while null, bind falls back to setSelection
     * without an offset.
     */
    private Integer restoredTopOffset = null;

    /**
     * Output Uri returned by startImageAcquisition and later handed to handleCameraResult.
     */
    private Uri imageUri;

    /**
     * Request code for WhoAreYouWithActivity; its result goes to the reload branch of
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_OR_VIEW_USERS = 0x1;

    /**
     * The storyId argument is not consulted: the button is looked up in list item 0, and null is
     * returned when no view comes back for that item.
     */
    @Override
    public LikeButton fetchLikeButton(String storyId) {
        LikeButton likeButton = null;
        ListView listView = (ListView) findViewById(R.id.list_view);
        View storyDetailView = ListViewUtil.getViewForItemIndex(listView, 0);
        if (storyDetailView != null) {
            likeButton = (LikeButton) storyDetailView.findViewById(R.id.like_button);
        }
        return likeButton;
    }

    @Override
    public void persistLikeState(String storyId, Like like) {
        // Persists the new like state through StoryHelper for the given story id.
        StoryHelper.updateStoryLikeState(this, storyId, like);
    }

    @Override
    public LikeButtonActivity getLikeButtonActivity() {
        return this;
    }

    /**
     * Check if the supplied story id matches the story id for the displayed story. If it does, re-apply the new story.
     * 
     * @param storyId
     *            the id of the story that has been updated and needs to be redisplayed.
     */
    private void updateDisplayedStory(String storyId) {
        // storyId must be non-null; a match re-reads the stored story and rebinds everything,
        // which also rebuilds the adapter.
        if (story != null && storyId.equals(story.getId())) {
            Story updatedStory = StoryHelper.getStory(getApp(), storyId);
            bind(updatedStory);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_story_detail);

        // The listener reads the story field at click time, not now, so it picks up whichever
        // story was bound last.
        findViewById(R.id.bl_story_detail_avatar_add).setOnClickListener(new WhoAreYouWithClick(this));

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        Story existingStory = StoryHelper.getStory(getApp(), extras.getString("STORY_ID"));
        // A missing local copy or a FORCE_REFRESH extra starts a hard-refresh fetch instead; the
        // views stay unbound until something calls bind.
        if (existingStory == null || getIntent().hasExtra("FORCE_REFRESH")) {
            refresh(true);
        } else {
            bind(existingStory);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // everything is ready now to receive broadcasts.
        if (storyDetailReceiver == null) {
            storyDetailReceiver = new UpdateStoryReceiver();
            // The same receiver takes both actions; onPause's single unregister call removes both
            // registrations.
            registerReceiver(storyDetailReceiver, new IntentFilter("BROADCAST_EVENT_STORY_UPDATED"));
            registerReceiver(storyDetailReceiver, new IntentFilter("BROADCAST_EVENT_STORY_CREATED"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (storyDetailReceiver != null) {
            unregisterReceiver(storyDetailReceiver);
            storyDetailReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save listview position
        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        // Example: if row 3 is first and its top is at -40, the pair (3, -40) is saved and later
        // replayed through setSelectionFromTop.
        outState.putInt(BUNDLE_SAVED_POSITION, listView.getFirstVisiblePosition());
        View v = listView.getChildAt(0);
        outState.putInt(BUNDLE_SAVED_TOP_OFFSET, (v == null) ? 0 : v.getTop());

        // Without this the Uri would be lost if the activity is recreated while the camera is in
        // front, and handleCameraResult would receive null.
        outState.putParcelable(BUNDLE_KEY_IMAGE_URI, imageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore listview position
        restoredPosition = savedInstanceState.getInt(BUNDLE_SAVED_POSITION);
        restoredTopOffset = savedInstanceState.getInt(BUNDLE_SAVED_TOP_OFFSET);

        imageUri = (Uri) savedInstanceState.getParcelable(BUNDLE_KEY_IMAGE_URI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request code with RESULT_OK takes the upload path; every other
        // result, including a cancelled camera or a return from the who-are-you-with screen, falls
        // to the reload branch below.
        if (requestCode == RequestCode.IMAGE_CAPTURE_REQUEST_CODE && resultCode == RESULT_OK) {
            CameraResult cameraResult = CameraImageSupplier.handleCameraResult(resultCode, this, imageUri);

            // A null story is reported with the same camera error, since there is nothing to
            // attach the photo to.
            if (cameraResult == null || story == null) {
                Toast.makeText(this, "Error obtaining result from camera", Toast.LENGTH_SHORT).show();
                Log.e(LOG_TAG, "No result returned from camera");
            } else {
                startPhotoUpload(this, story, cameraResult);

                // update the ui to include the partial photo.
                story = StoryHelper.getStory(getApp(), story.getId());
                bind(story);
            }
        } else if (story != null) {
            // got result back. Just refresh the story from database. Will finish the activity if not present any more.
            Story existingStory = StoryHelper.getStory(getApp(), story.getId());
            if (existingStory == null) {
                finish();
            } else {
                bind(existingStory);
            }
        }
    }

    /**
     * Helper method to upload a photo to the server.
     * 
     * @param activity
     *            the detail story view activity that is hosting the photo upload action.
     * @param existingStory
     *            the story which is being posted to.
     * @param cameraResult
     *            CameraResult from user's action of taking a photograph.
     */
    private static void startPhotoUpload(StoryDetailActivity activity, Story existingStory, CameraResult cameraResult) {

        if (cameraResult != null) {
            // Passes the captured image's Uri and orientation to StoryHelper.addPhoto for the
            // given story.
            StoryHelper.addPhoto(activity.getApp(), existingStory, cameraResult.getUri(), cameraResult.getOrientation());

        } else {
            Log.e(LOG_TAG, "Camera Image Supplier Reports Image is not available.");
        }
    }

    /**
     * Bind the input story to the view
     * 
     * @param story
     *            the story that should be bound to this view.
     */
    public void bind(final Story story) {
        // Stored first because the click handlers, the receiver and WhoAreYouWithClick all read
        // this field.
        this.story = story;
        findViewById(R.id.bl_story_detail_avatar_add).setVisibility(View.VISIBLE);

        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        listView.setKeyboardShownListener(this);
        // Captures the scroll state before the adapter is replaced, so a rebind keeps the user's
        // place; at the top of the list, the older restored values are left as they were.
        if (listView.getFirstVisiblePosition() > 0) {
            restoredPosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            restoredTopOffset = (v == null) ? 0 : v.getTop();
        }

        // Header
        Holder holder = new Holder();
        holder.rowAvatar[0] = (ImageView) findViewById(R.id.bl_story_detail_avatar_imageview_1);
        holder.rowAvatar[1] = (ImageView) findViewById(R.id.bl_story_detail_avatar_imageview_2);
        holder.rowAvatar[2] = (ImageView) findViewById(R.id.bl_story_detail_avatar_imageview_3);
        holder.rowAvatar[3] = (ImageView) findViewById(R.id.bl_story_detail_avatar_imageview_4);
        holder.rowAvatar[4] = (ImageView) findViewById(R.id.bl_story_detail_avatar_imageview_5);
        holder.ellipsis = (TextView) findViewById(R.id.bl_story_detail_avatar_ellipsis);

        // Fills the five header avatar slots and the overflow count from the story's users.
        bindAvatars(this, story, holder);

        // Spot Image
        ImageCache imageCache = ImageCache.getInstance(this);
        // Loads the spot image asynchronously into the header image view through the shared
        // ImageCache.
        imageCache.loadDrawable(story.getSpot().getListImageUrl(), new ImageViewSafeImageCallback((ImageView) findViewById(R.id.bl_story_detail_image_view)));
        findViewById(R.id.bl_story_detail_image_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSpotActivity(story);
            }
        });

        // generate highlights and comments from story model objects
        modelObjects = StoryDetailAdapter.buildPhotoandCommentsList(story);
        checkinAdapter = new StoryDetailAdapter(this, story, modelObjects);

        // pinned header
        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.element_pinned_list_image_view, listView, false));

        // photo processor
        FeedPhotoProcessor photoProcessor = new FeedPhotoProcessor(listView, checkinAdapter);
        // Attached before setAdapter so the adapter has its photo processor before the list first
        // asks it for rows.
        checkinAdapter.setFeedPhotoProcessor(photoProcessor);
        listView.setAdapter(checkinAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only rows of view type 1 respond, opening the spot; taps on every other row type
                // are ignored.
                switch (checkinAdapter.getItemViewType(position)) {

                    case 1: {
                        startSpotActivity(story);
                        break;
                    }
                    default:
                        // do nothing
                }
            }
        });

        // Story Detail - Create Comment
        final EditTextBackEvent comment = (EditTextBackEvent) findViewById(R.id.layout_add_highlight_edit_text);
        findViewById(R.id.bl_story_detail_comment_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitCommentAction(story, comment);
            }
        });
        comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setCommentAndPhotoButtonState(story, comment);
            }
        });

        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every editor action, so actions other than DONE are consumed
                // without effect.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCommentAction(story, comment);
                }
                return true;
            }
        });
        comment.setOnEditTextImeBackListener(new EditTextImeBackListener() {

            @Override
            public void onImeBack() {
                // move focus to dismiss keyboard and remove edit text cursor.
                findViewById(R.id.checkin_detail_list_view_container).requestFocus();
            }
        });

        findViewById(R.id.bl_story_detail_photo_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The returned Uri is kept for onActivityResult, which handles the capture under
                // RequestCode.IMAGE_CAPTURE_REQUEST_CODE.
                imageUri = CameraImageSupplier.startImageAcquisition(getString(R.string.evnofen_picture) + story.getSpot().getUrl(), StoryDetailActivity.this);
            }
        });
        Validator mValidator = new Validator();
        // Each watcher re-runs validate on every edit, so the comment button's enabled state
        // follows the text.
        comment.addTextChangedListener(mValidator);

        // Sets the initial enabled state, since the field may already hold text from before a
        // rebind.
        validate();

        setCommentAndPhotoButtonState(story, comment);

        // update list view position to previous state after refresh.
        if (restoredPosition != null) {

            /*
             * If restoredTopOffset is null, then setSelection, otherwise use setSelectionFromTop.
             */
            if (restoredTopOffset == null) {
                listView.setSelection(restoredPosition);
            } else {
                // Puts the saved row at the saved pixel offset, reproducing a partly scrolled
                // position exactly.
                listView.setSelectionFromTop(restoredPosition, restoredTopOffset);
            }
        }

        // Created after setAdapter so progress updates target the list and adapter just installed.
        photoUploadStatusProcessor = new PhotoUploadStatusProcessor(listView, checkinAdapter, getApp());

        if (getIntent().getExtras().containsKey("PHOTO_ID")) {
            long photoId = getIntent().getLongExtra("PHOTO_ID", 0);

            // getLongExtra falls back to 0, and ids of 0 or below are ignored; this jump runs
            // after the restore above, so it wins.
            if (photoId > 0) {
                findPhotoAndAdjustPosition(photoId);
            }
        }
    }

    private void setCommentAndPhotoButtonState(final Story story, final EditText commentEditText) {
        // joined shows the bar with the photo button, or the comment button while the field has
        // focus; can_join shows only the comment button; any other state hides the whole bar.
        switch (story.getPartcipationState()) {
            case joined: {
                findViewById(R.id.layout_story_detail_comment_or_photo_bar).setVisibility(View.VISIBLE);
                if (commentEditText.hasFocus()) {
                    findViewById(R.id.bl_story_detail_photo_button).setVisibility(View.GONE);
                    findViewById(R.id.bl_story_detail_comment_button).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.bl_story_detail_photo_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.bl_story_detail_comment_button).setVisibility(View.GONE);
                }
                break;
            }
            case can_join: {
                findViewById(R.id.layout_story_detail_comment_or_photo_bar).setVisibility(View.VISIBLE);
                findViewById(R.id.bl_story_detail_photo_button).setVisibility(View.GONE);
                findViewById(R.id.bl_story_detail_comment_button).setVisibility(View.VISIBLE);
                break;
            }
            default: {
                findViewById(R.id.layout_story_detail_comment_or_photo_bar).setVisibility(View.GONE);
                break;
            }
        }
    }

    private void submitCommentAction(final Story story, final EditText comment) {
        final String commentText = comment.getText().toString();
        // Empty or null text adds nothing, but focus still moves off the field below.
        if (!StringUtil.isNullOrEmpty(commentText)) {
            StoryHelper.addComment(getApp(), story, comment.getText().toString());
            comment.setText("");
            ViewUtils.dismissSoftkeyboard(comment);
        }
        // Moving focus to the container clears the cursor from the comment field.
        findViewById(R.id.checkin_detail_list_view_container).requestFocus();
    }

    /**
     * Only onTextChanged does anything; the other two callbacks are required by TextWatcher and
     * are empty.
     */
    private class Validator implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            return;
        }

        @Override
        public void afterTextChanged(Editable s) {
            return;
        }
    }

    private void validate() {
        final EditText mDetailsEditText = (EditText) findViewById(R.id.layout_add_highlight_edit_text);
        final int detailsLength = mDetailsEditText.getText().length();
        // Example: typing "a" enables the comment button, and deleting it back to length 0
        // disables it again.
        if (detailsLength > 0) {
            findViewById(R.id.bl_story_detail_comment_button).setEnabled(true);
        } else {
            findViewById(R.id.bl_story_detail_comment_button).setEnabled(false);
        }
    }

    private void startSpotActivity(final Story story) {
        Intent spotIntent = new Intent(this, SpotActivity.class);
        // The spot travels as the SPOT extra, so its type must be one an Intent extra can carry.
        spotIntent.putExtra("SPOT", story.getSpot());
        startActivity(spotIntent);
    }

    private static class Holder {
        /**
         * Five slots matching the five header avatar image views, in display order.
         */
        private ImageView[] rowAvatar = new ImageView[5];

        private TextView ellipsis;
    }

    private void bindAvatars(final Context context, final Story story, final Holder holder) {
        final List<User> users = story.getUsers();

        // Up to four users each get a slot and the rest are hidden; with five or more, three
        // avatars show, slot 3 is hidden and the ellipsis shows the remainder, so 7 users give
        // "4". Slot 4 is hidden in every case.
        if (users.size() < 1) {
            Log.e(LOG_TAG, "No users in story");
            bindAvatarImageViewBlank(holder.rowAvatar[0]);
            bindAvatarImageViewBlank(holder.rowAvatar[1]);
            bindAvatarImageViewBlank(holder.rowAvatar[2]);
            bindAvatarImageViewBlank(holder.rowAvatar[3]);
            bindAvatarImageViewBlank(holder.rowAvatar[4]);
        } else if (users.size() == 1) { // one avatar
            bindAvatarImageView(context, holder.rowAvatar[0], users.get(0));
            bindAvatarImageViewBlank(holder.rowAvatar[1]);
            bindAvatarImageViewBlank(holder.rowAvatar[2]);
            bindAvatarImageViewBlank(holder.rowAvatar[3]);
            bindAvatarImageViewBlank(holder.rowAvatar[4]);
        } else if (users.size() == 2) { // two avatars
            bindAvatarImageView(context, holder.rowAvatar[0], users.get(0));
            bindAvatarImageView(context, holder.rowAvatar[1], users.get(1));
            bindAvatarImageViewBlank(holder.rowAvatar[2]);
            bindAvatarImageViewBlank(holder.rowAvatar[3]);
            bindAvatarImageViewBlank(holder.rowAvatar[4]);
        } else if (users.size() == 3) { // three avatars
            bindAvatarImageView(context, holder.rowAvatar[0], users.get(0));
            bindAvatarImageView(context, holder.rowAvatar[1], users.get(1));
            bindAvatarImageView(context, holder.rowAvatar[2], users.get(2));
            bindAvatarImageViewBlank(holder.rowAvatar[3]);
            bindAvatarImageViewBlank(holder.rowAvatar[4]);
        } else if (users.size() == 4) { // four avatars
            bindAvatarImageView(context, holder.rowAvatar[0], users.get(0));
            bindAvatarImageView(context, holder.rowAvatar[1], users.get(1));
            bindAvatarImageView(context, holder.rowAvatar[2], users.get(2));
            bindAvatarImageView(context, holder.rowAvatar[3], users.get(3));
            bindAvatarImageViewBlank(holder.rowAvatar[4]);
        } else if (users.size() >= 5) { // more than four avatars
            // Show three profile photos, then "+ n"
            bindAvatarImageView(context, holder.rowAvatar[0], users.get(0));
            bindAvatarImageView(context, holder.rowAvatar[1], users.get(1));
            bindAvatarImageView(context, holder.rowAvatar[2], users.get(2));
            bindAvatarImageViewNumber(context, holder.rowAvatar[3], holder.ellipsis, users.size() - 3);
            bindAvatarImageViewBlank(holder.rowAvatar[4]);
        }
    }

    private void bindAvatarImageView(final Context context, final ImageView imageView, final User user) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        // The placeholder is set before the async load, so a slow or failed load never leaves the
        // previous user's image showing.
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_avatar_placeholder_small));
        // Uses the cache variant that produces small rounded avatar drawables.
        ImageCache imageCache = ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY);
        imageCache.loadDrawable(user.getImageUrl(), new SafeImageCallback(new SafeViewHolder() {

            /**
             * Returns an image view for this {@link SafeViewHolder}. Cannot return null while this ViewHolder is displayed.
             */
            @Override
            public ImageView getImageView() {
                return imageView;
            }

            /**
             * Returns the unique hash code for this {@link SafeViewHolder}.
             * 
             * @return the hash
             */
            @Override
            public int hashCode() {
                // Every avatar holder for this story reports the same hash, the story's own.
                return story.hashCode();
            }
        }, story));

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent userIntent = new Intent(context, UserActivity.class);
                userIntent.putExtra("USER", user);
                // Opens the profile of the user shown in this slot.
                startActivity(userIntent);
            }
        });
    }

    private void bindAvatarImageViewBlank(final ImageView imageView) {
        // Hidden slots are GONE, so the shown avatars close up instead of leaving gaps.
        imageView.setVisibility(View.GONE);
    }

    private void bindAvatarImageViewNumber(final Context context, final ImageView imageView, TextView ellipsis, int numberExtra) {
        imageView.setVisibility(View.GONE);
        // The image slot is hidden and the remaining-user count goes into the ellipsis text view.
        ViewUtils.setTextOrHide(ellipsis, numberExtra);
        // Tapping the count opens the same participant screen as the header add button.
        ellipsis.setOnClickListener(new WhoAreYouWithClick(context));
    }

    private class WhoAreYouWithClick implements View.OnClickListener {
        private Context context;

        public WhoAreYouWithClick(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Intent addUsersIntent = new Intent(context, WhoAreYouWithActivity.class);
            // Reads the bound story at click time; clicking before any bind would find the field
            // null.
            addUsersIntent.putExtra("STORY_ID", story.getId());
            startActivityForResult(addUsersIntent, REQUEST_CODE_ADD_OR_VIEW_USERS);
        }
    }

    @Override
    protected void refresh(boolean hardRefresh) {
        // The story id always comes from the launching intent, and hardRefresh is mapped to a
        // cache strategy for the fetch.
        FetchStoryTask checkinTask = new FetchStoryTask(this, getIntent().getExtras().getString("STORY_ID"), CacheStrategy.isHardRefresh(hardRefresh));
        checkinTask.execute();
    }

    private class UpdateStoryReceiver extends BroadcastReceiver {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // PHOTO_ID takes precedence: a broadcast carrying it never reaches the STORY_ID
            // branch, even if it carries both keys.
            if (intent.getExtras().containsKey("PHOTO_ID")) {

                // only update for current story
                if (story != null && story.getId().equals(intent.getExtras().getString("STORY_ID"))) {
                    // Missing PROGRESS or SYNCSTATE extras read as 0.
                    updatePhoto(intent.getExtras().getLong("PHOTO_ID"), intent.getExtras().getInt("PROGRESS"), intent.getExtras()
                            .getInt("SYNCSTATE"));
                }

            } else if (intent.getExtras().containsKey("STORY_ID")) {
                updateDisplayedStory(intent.getExtras().getString("STORY_ID"));
            } else {
                Log.v(LOG_TAG, "Received update did not include a storyId");
            }
        }
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // Only when the keyboard opens for the comment field does the list jump to its last row,
        // keeping the newest entries in view above the input.
        if (isShowing && findViewById(R.id.layout_add_highlight_edit_text).hasFocus()) {
            PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.list_view);
            listView.setSelection(listView.getCount() - 1);
        }
    }

    private void findPhotoAndAdjustPosition(long photoId) {

        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        StoryDetailAdapter adapter = (StoryDetailAdapter) listView.getAdapter();

        int count = adapter.getCount();
        // Linear scan over all rows; the first photo row with a matching id is selected, and no
        // match leaves the position unchanged.
        for (int pos = 0; pos < count; pos++) {
            // view type 2 is a photo row
            if (adapter.getItemViewType(pos) == 2) {
                Photo photo = (Photo) adapter.getItem(pos);
                if (photo.getId() == photoId) {
                    listView.setSelection(pos);
                    return;
                }
            }
        }
    }

    private void updatePhoto(long photoId, int progress, int syncState) {

        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        StoryDetailAdapter adapter = (StoryDetailAdapter) listView.getAdapter();

        // update the progress of the in memory photo
        int count = adapter.getCount();
        // Matches photo rows by type check rather than view type, then mutates the in-memory Photo
        // so the next render shows the new progress.
        for (int pos = 0; pos < count; pos++) {
            if (adapter.getItem(pos) instanceof Photo) {
                Photo photo = (Photo) adapter.getItem(pos);
                if (photo.getId() == photoId) {
                    photo.setUploadProcess(progress);
                    photo.setSyncState(syncState);
                    break;
                }
            }
        }

        if (photoUploadStatusProcessor != null) {
            // Hands the same update to the status processor, which works on the current list and
            // adapter.
            photoUploadStatusProcessor.postUpdatePhoto(photoId, progress, syncState);
        }
    }
}
