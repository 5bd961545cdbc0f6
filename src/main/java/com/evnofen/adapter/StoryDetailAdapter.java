/*
 * Backs the list on a story's detail screen, where position 0 is the story itself and the rows
 * after it are the story's activities. getItemViewType chooses a row type from each item's class.
 * For a comment it also checks whether the author is one of the story's users. getView hands each
 * type to a row helper and reuses the recycled view it is given. buildPhotoandCommentsList builds
 * a list in the expected order. The static setPhotoUploadGlyth turns a photo's upload percentage
 * and sync state into a progress glyph, a retry button or a share button on a photo row.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.activity.PhotoShareActivity;
import com.evnofen.activity.StoryDetailActivity;
import com.evnofen.adapter.row.PhotoRowAdapter;
import com.evnofen.adapter.row.StoryDetailInfoRowAdapter;
import com.evnofen.model.Comment;
import com.evnofen.model.LikeStoryEvent;
import com.evnofen.model.Photo;
import com.evnofen.model.Story;
import com.evnofen.model.SyncState;
import com.evnofen.provider.PhotoProvider;
import com.evnofen.service.StoryHelper;
import com.evnofen.task.PhotoUploadFormTask;
import com.evnofen.task.PostPhotoTask;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoryDetailAdapter extends BaseAdapter implements ListAdapter,
        PinnedHeaderAdapterInterface {

    private static final String LOG_TAG = "StoryDetailAdapter";

    public static final int VIEW_TYPE_STORY_HEADER = 1;
    public static final int VIEW_TYPE_PHOTO = 2;
    public static final int VIEW_TYPE_LIKE = 3;
    public static final int VIEW_TYPE_FIRST_PARTY_COMMENT = 4;
    public static final int VIEW_TYPE_THIRD_PARTY_COMMENT = 5;

    private FeedPhotoProcessor feedPhotoProcessor;
    /**
     * Holds the caller's list by reference, not a copy, and reads it on every call; items are
     * expected to be Story, Comment, Photo or LikeStoryEvent.
     */
    private List mObjects;
    private StoryDetailActivity context;
    /**
     * Used only to sort comments: a comment whose user is in this story's users is treated as
     * first-party.
     */
    private Story story;
    /**
     * Set once when the adapter is created, and the same Date is passed to every story header
     * bind.
     */
    private Date currentTime = new Date();

    public StoryDetailAdapter(StoryDetailActivity context, Story s, List objects) {
        this.context = context;
        story = s;
        mObjects = objects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Dispatches on getItemViewType and passes convertView on to the row helper, which inflates a
     * new row when it is null and rebinds it otherwise.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        int type = getItemViewType(position);
        switch (type) {
        case VIEW_TYPE_STORY_HEADER:
            v = StoryDetailInfoRowAdapter.getStoryDetailInfo((Story) getItem(position), v,
                    parent, currentTime, context);
            break;
        case VIEW_TYPE_FIRST_PARTY_COMMENT:
            v = CommentAdapter.getCommentView((Comment) getItem(position), v, parent);
            break;
        case VIEW_TYPE_PHOTO:
            // A photo row gets a divider only when the row right after it is also a Photo, so the
            // last row never gets one; for [Story, Photo, Photo, Comment], position 1 gets true
            // and position 2 gets false.
            boolean dividerNeeded = false;
            if (position + 1 < this.getCount()) {
                Object nextItem = getItem(position + 1);
                if (nextItem != null && nextItem instanceof Photo) {
                    dividerNeeded = true;
                }
            }
            
            v = PhotoRowAdapter.getPhotoView((Photo) mObjects.get(position), v, parent,
                    feedPhotoProcessor, dividerNeeded);
            break;
        case VIEW_TYPE_LIKE:
            // TODO: Fill this in with a real view
            v = null;
            break;
        case VIEW_TYPE_THIRD_PARTY_COMMENT:
            v = getThirdPartyComment((Comment) getItem(position), v, parent);
            break;
        // Reached when getItemViewType fell back to BaseAdapter's type 0 for an unrecognised item.
        default:
            Log.e(LOG_TAG, "Unexpected item type: " + mObjects.get(position).getClass().toString());
            v = null;
            break;
        }

        return v;
    }

    /**
     * Holder pattern: on first use it inflates the subdued comment layout and stores a holder in
     * the view's tag; on reuse it reads the tag back, so a recycled view must have come from this
     * same method.
     */
    public static View getThirdPartyComment(Comment c, View v, ViewGroup parent) {
        ThirdPartyCommentHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_story_detail_comment_subdued, null);
            holder = new ThirdPartyCommentHolder();
            holder.firstLine = (TextView) v.findViewById(R.id.row_comment_first_line);
            v.setTag(holder);
        } else {
            holder = (ThirdPartyCommentHolder) v.getTag();
        }
        bindThirdPartyCommentHolder(holder, c);
        return v;
    }

    /**
     * Builds a small HTML string, with the user's name in bold, a colon, a line break and then the
     * message; a comment with no user gets a bold "N/A" and the message on the same line.
     * Html.fromHtml turns the string into styled text.
     */
    private static void bindThirdPartyCommentHolder(ThirdPartyCommentHolder holder, Comment o) {
        String html;
        if (o.getUser() == null) {
            html = ("<b>N/A</b> " + o.getMessage());
            ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(html));
        } else {
            html = ("<b>" + o.getUser().getName() + ":</b><br>" + o.getMessage());
            ViewUtils.setTextOrHide(holder.firstLine, Html.fromHtml(html));
        }
    }

    private static class ThirdPartyCommentHolder {
        TextView firstLine;
    }

    /**
     * Puts the story first so it lands at position 0 and becomes the header row, then adds its
     * activities in the order getActivities returns them.
     */
    public static List buildPhotoandCommentsList(Story s) {
        List content = new ArrayList();
        content.add(s);
        content.addAll(s.getActivities());
        
        return content;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only the story header and photo rows can be clicked; comment and like rows are disabled, and
     * an unknown type is logged and left disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean enabled = false;
        switch (getItemViewType(position)) {
        case VIEW_TYPE_STORY_HEADER:
        case VIEW_TYPE_PHOTO:
            enabled = true;
            break;
        case VIEW_TYPE_FIRST_PARTY_COMMENT:
            enabled = false;
            break;
        case VIEW_TYPE_LIKE:
            enabled = false;
            break;
        case VIEW_TYPE_THIRD_PARTY_COMMENT:
            enabled = false;
            break;
        default:
            Log.e(LOG_TAG, "Unexpected item type: " + mObjects.get(position).getClass().toString());
            break;
        }
        return enabled;
    }

    /**
     * ListView needs every type id to be lower than this count; the ids used here are 0 (fallback)
     * and 1 to 5.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * Always reports state 0, and configurePinnedHeader does nothing, so calls through the
     * pinned-header interface have no effect here.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        return 0;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
    }

    /**
     * Classifies by instanceof in a fixed order; comments are split by story.getUsers().contains,
     * which compares with User.equals, so a comment from a story member gives 4 and any other
     * comment gives 5.
     */
    @Override
    public int getItemViewType(int position) {
        int result;
        if (mObjects.get(position) instanceof Story) {
            result = VIEW_TYPE_STORY_HEADER;
        } else if (mObjects.get(position) instanceof Comment) {
            Comment c = (Comment) mObjects.get(position);
            if (story.getUsers().contains(c.getUser())) {
                result = VIEW_TYPE_FIRST_PARTY_COMMENT;
            } else {
                result = VIEW_TYPE_THIRD_PARTY_COMMENT;
            }
        } else if (mObjects.get(position) instanceof Photo) {
            result = VIEW_TYPE_PHOTO;
        } else if (mObjects.get(position) instanceof LikeStoryEvent) {
            result = VIEW_TYPE_LIKE;
        } else {
            Log.e(LOG_TAG, "Unexpected item type, position: " + position + " object:" + mObjects.get(position));
            // BaseAdapter returns 0 here, which getView and isEnabled then handle in their default
            // branches.
            result = super.getItemViewType(position);
        }
        return result;
    }

    /**
     * getView passes whatever processor is set at render time to PhotoRowAdapter, so photo rows
     * drawn before this call get null.
     */
    public void setFeedPhotoProcessor(FeedPhotoProcessor imageCache) {
        this.feedPhotoProcessor = imageCache;
    }
    
    /**
     * A FAILED state clears the glyph and shows a retry button. In any other state, the percentage
     * picks a glyph in steps of ten: below 10 gives 00, 47 gives 04 and 80–89 gives 08. Exactly 90
     * gives 09, 91–95 gives 10, and anything above 95 removes the glyph and shows a share button.
     */
    public static void setPhotoUploadGlyth(final Context context, PhotoRowAdapter.PhotoViewHolder holder, int uploadProcess, final long photoId, int syncState) {
        if (syncState == SyncState.FAILED.getCode()) {
            holder.getProgressImageView().setImageDrawable(null);
            holder.getRetryButton().setVisibility(View.VISIBLE);
            holder.getRetryButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reloads the photo from the provider at click time by id, so the retry acts
                    // on the latest stored progress rather than on the value the row was bound
                    // with.
                    Photo photo = PhotoProvider.getInstance(context).getPhoto(photoId);
                    // Below 90 the photo is marked PENDING, that state is recorded with its
                    // current progress, and the whole upload restarts from the stored bitmap URI
                    // and orientation.
                    if (photo.getUploadProcess() < 90) {
                        photo.setSyncState(SyncState.PENDING);
                        StoryHelper.updatePhotoProgress((EvnofenApp) context.getApplicationContext(), photo.getId(),
                                photo.getUploadProcess(), photo.getSyncState().getCode());
                        new PhotoUploadFormTask((EvnofenApp) context.getApplicationContext(), photo
                                .getStoryUrl(), photo, photo.getBitmapUri(), photo
                                .getOrientation()).execute();
                        Toast.makeText(context, "Starting over", Toast.LENGTH_SHORT).show();
                    } else if (photo.getUploadProcess() < 95) {
                        // From 90 up to 94, only the post step is redone: it is sent to the story
                        // URL plus "/photos" with the stored photo key and size, and no bitmap URI
                        // is passed.
                        photo.setSyncState(SyncState.PENDING);
                        StoryHelper.updatePhotoProgress((EvnofenApp) context.getApplicationContext(), photo.getId(),
                                photo.getUploadProcess(), photo.getSyncState().getCode());
                        new PostPhotoTask((EvnofenApp) context.getApplicationContext(), photo
                                .getStoryUrl()
                                + "/photos", photo.getPhotoKey(), photo.getWidth(), photo
                                .getHeight(), photo.getStoryUrl(), photo).execute();
                    }
                }
            });
        } else {
            // The holder may come from a row that was last bound in the FAILED state, so the retry
            // button is hidden and the glyph view shown again.
            holder.getRetryButton().setVisibility(View.GONE);
            holder.getProgressImageView().setVisibility(View.VISIBLE);
            if (uploadProcess < 10) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_00));
            } else if (uploadProcess < 20) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_01));
            } else if (uploadProcess < 30) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_02));
            } else if (uploadProcess < 40) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_03));
            } else if (uploadProcess < 50) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_04));
            } else if (uploadProcess < 60) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_05));
            } else if (uploadProcess < 70) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_06));
            } else if (uploadProcess < 80) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_07));
            } else if (uploadProcess < 90) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_08));
            } else if (uploadProcess <= 90) {
                // Because of the "< 90" check above, this branch matches exactly 90 only.
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_09));
            } else if (uploadProcess <= 95) {
                holder.getProgressImageView().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.glyph_progress_10));
            } else {
                // Above 95: the share button opens PhotoShareActivity, with the photo id passed as
                // the PHOTO_ID extra.
                holder.getProgressImageView().setImageDrawable(null);
                holder.getShareButton().setVisibility(View.VISIBLE);
                holder.getShareButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(context, PhotoShareActivity.class);
                        i.putExtra("PHOTO_ID", photoId);
                        context.startActivity(i);
                    }
                });
            }
        }
    }
}
