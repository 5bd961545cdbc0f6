/*
 * Builds and fills feed rows for stories shared by several users: newView inflates the row and
 * caches its views, including four avatar slots, in a Holder set as the row's tag, and bind writes
 * the header, relative time, comment count and address before starting asynchronous loads of the
 * spot image and up to four rounded avatars. Each avatar load gets a MultiAvatarSafeImageHolder
 * that wraps the shared Holder with a slot index, so its callback reaches the ImageView at that
 * slot. createHeaderStoryLine picks a header string by the total user count, and
 * MAX_AVATARS_IN_FEED ties the header's extra-user number to the number shown in place of the
 * fourth avatar.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.evnofen.model.StoryListItemStory;
import com.evnofen.model.StoryListItemStoryMultipleUser;
import com.evnofen.util.DateUtil;
import com.evnofen.util.ImageCache;
import com.evnofen.util.StringUtil;
import com.evnofen.util.ViewUtils;

import java.util.Date;

public class StoryListItemMultipleUserRowAdapter {

    /**
     * rowAvatar always has four slots, filled by newView in order, matching the four cases in
     * bindAvatars.
     */
    public static class Holder extends SimpleViewHolder {

        TextView firstLine;

        TextView timeAgoTextView;

        TextView commentNumber;

        TextView location;

        ImageView[] rowAvatar = new ImageView[4];

        /**
         * Shown instead of the fourth avatar when a story has more than four users, holding the
         * count of users beyond the first three.
         */
        TextView moreUserAvatarReplacement;
    }

    /**
     * Adapts one avatar slot to SafeViewHolder; getImageView looks the slot up on the shared
     * holder at call time rather than keeping the ImageView itself.
     */
    public static class MultiAvatarSafeImageHolder implements SafeViewHolder {

        private Holder holder;

        /**
         * Slot position, 0 to 3, into holder.rowAvatar.
         */
        private int index;

        public MultiAvatarSafeImageHolder(Holder holder, int index) {
            this.holder = holder;
            this.index = index;
        }

        public ImageView getImageView() {
            return holder.rowAvatar[index];
        }

        /**
         * Delegates to the wrapped Holder's hashCode(), so all four slot wrappers of one row
         * report the same value.
         */
        public int hashCode() {
            return holder.hashCode();
        }
    }

    /**
     * Avatar views 1 to 4 go into indexes 0 to 3, the order bindAvatars uses to match user 1 to
     * user 4 image URLs.
     */
    public static View newView(Context context) {
        View result = LayoutInflater.from(context).inflate(R.layout.row_friends_summary, null);
        Holder holder = new Holder();
        holder.firstLine = (TextView) result.findViewById(R.id.row_activity_first_line);
        holder.timeAgoTextView = (TextView) result.findViewById(R.id.row_activity_time_ago);
        holder.location = (TextView) result.findViewById(R.id.row_activity_location);
        holder.rowAvatar[0] = (ImageView) result.findViewById(R.id.row_activity_avatar_imageview_1);
        holder.rowAvatar[1] = (ImageView) result.findViewById(R.id.row_activity_avatar_imageview_2);
        holder.rowAvatar[2] = (ImageView) result.findViewById(R.id.row_activity_avatar_imageview_3);
        holder.rowAvatar[3] = (ImageView) result.findViewById(R.id.row_activity_avatar_imageview_4);
        holder.commentNumber = (TextView) result.findViewById(R.id.row_activity_comment_number);
        holder.imageView = (ImageView) result.findViewById(R.id.row_activity_image_view);
        holder.moreUserAvatarReplacement = (TextView) result
                .findViewById(R.id.row_activity_avatar_imageview_4_more);

        result.setTag(holder);

        return result;
    }

    /**
     * Tag for the error logged when a story with zero users reaches createHeaderStoryLine.
     */
    private static final String LOG_TAG = "StorySummaryNormalRowAdapter";

    /**
     * A color of 0 is fully transparent; this one shared instance is put into every unused avatar
     * slot.
     */
    public static final ColorDrawable TRANSPARENT_COLOR_DRAWABLE = new ColorDrawable(0);

    public static void bind(Context context, Date now, Holder holder,
                            StoryListItemStoryMultipleUser storyMultipleUser) {
        // The hash code is set before any image load starts, so callbacks from this bind can be
        // matched against it.
        holder.hashCode = storyMultipleUser.hashCode();
        ViewUtils.setTextOrHide(holder.firstLine, createHeaderStoryLine(storyMultipleUser, context));

        // story info
        ViewUtils.setTextOrHide(holder.timeAgoTextView, DateUtil.generateTimeAgo(context, new Date(
                storyMultipleUser.getCreatedAt()), now));

        ViewUtils.setTextOrHide(holder.commentNumber, storyMultipleUser.getNumComments());

        // A null or empty address writes empty text, replacing any address left by an earlier
        // story on a reused row.
        if (!StringUtil.isNullOrEmpty(storyMultipleUser.getAddress())) {
            ViewUtils.setTextOrHide(holder.location, storyMultipleUser.getAddress());
        } else {
            ViewUtils.setTextOrHide(holder.location, "");
        }

        // set the avatars
        bindAvatars(context, holder, storyMultipleUser);

        // spot image
        holder.imageView.setImageDrawable(context.getResources().getDrawable(
                R.drawable.glyph_stamp_placeholder_small));
        // The spot image callback uses the same story object as the avatar callbacks.
        ImageCache.getInstance(context).loadDrawable(storyMultipleUser.getSpotImageUrl(),
                new SafeImageCallback(holder, storyMultipleUser));

    }

    /**
     * Slot i is filled when i is less than the total user count. With 2 users slots 0 and 1 get
     * placeholders and loads while slots 2 and 3 are cleared; with 6 users slots 0 to 2 load users
     * 1 to 3 and slot 3 is replaced by the label 3.
     */
    public static void bindAvatars(Context context, Holder holder, StoryListItemStoryMultipleUser storyMultipleUser) {

        // Reset on each bind so a reused row that had more than four users does not keep the
        // label.
        holder.moreUserAvatarReplacement.setVisibility(View.GONE);

        for (int i = 0; i < MAX_AVATARS_IN_FEED; i++) {
            // Equivalent to i < getNumTotalUsers(); a count of zero leaves every slot cleared.
            if ((storyMultipleUser.getNumTotalUsers() - 1) >= i) {

                holder.rowAvatar[i].setImageDrawable(context.getResources().getDrawable(
                        R.drawable.glyph_avatar_placeholder_small));
                final int finalI = i;
                // The wrapper is also set as the ImageView's tag, so the view can be traced back
                // to its holder and slot.
                MultiAvatarSafeImageHolder safeImageHolder = new MultiAvatarSafeImageHolder(holder, finalI);
                // hash code to verify later that we're still pointing to the same
                // item
                holder.rowAvatar[finalI].setTag(safeImageHolder);
                // start image load
                switch (i) {
                    case 0:
                        ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY)
                                .loadDrawable(storyMultipleUser.getUser1ImageUrl(), new SafeImageCallback(safeImageHolder, storyMultipleUser));
                        break;
                    case 1:
                        ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY)
                                .loadDrawable(storyMultipleUser.getUser2ImageUrl(),
                                        new SafeImageCallback(safeImageHolder, storyMultipleUser));
                        break;
                    case 2:
                        ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY)
                                .loadDrawable(storyMultipleUser.getUser3ImageUrl(),
                                        new SafeImageCallback(safeImageHolder, storyMultipleUser));
                        break;
                    case 3:
                        // With more than four users the fourth slot becomes a count of everyone
                        // past user 3; for 5 users it shows 2.
                        if (storyMultipleUser.getNumTotalUsers() > 4) {
                            holder.rowAvatar[finalI].setVisibility(View.GONE);
                            holder.moreUserAvatarReplacement.setVisibility(View.VISIBLE);
                            holder.moreUserAvatarReplacement.setText(Integer.toString(storyMultipleUser
                                    .getNumTotalUsers() - 3));
                        } else {
                            // Visibility is restored because a reused row may have hidden this
                            // slot for a larger story.
                            holder.rowAvatar[finalI].setVisibility(View.VISIBLE);
                            ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY)
                                    .loadDrawable(storyMultipleUser.getUser4ImageUrl(),
                                            new SafeImageCallback(safeImageHolder, storyMultipleUser));
                        }
                        break;
                }
            } else {
                // Clearing the tag detaches the slot's previous wrapper before the image is
                // blanked.
                holder.rowAvatar[i].setTag(null);
                // remove the old image and set a transparent drawable to be
                // replaced
                holder.rowAvatar[i].setImageDrawable(TRANSPARENT_COLOR_DRAWABLE);
            }
        }
    }

    /**
     * Create the header text for a story activity item.
     * 
     * @param activity A activity item for a story. If it has more than one
     *                 user it must be a {@link StoryListItemStoryMultipleUser}.
     * @param context  Context used to load the header strings.
     */
    public static Spanned createHeaderStoryLine(StoryListItemStory activity, Context context) {

        // Counts of 2 or more cast to StoryListItemStoryMultipleUser, so passing any other type
        // with those counts throws ClassCastException. Names and the spot name are HTML-escaped
        // before Html.fromHtml so markup in them shows as plain text.
        Spanned result;
        switch (activity.getNumTotalUsers()) {
            case 0:
                // No users yields an empty Spanned after logging, rather than an exception.
                Log.e(LOG_TAG, "A story with no users was detected");
                result = Html.fromHtml("");

                break;
            case 1:
                // Uses String.format on the resource, which formats the same way getString with
                // arguments does in the other cases.
                result = Html.fromHtml(String.format(context.getString(R.string.story_header_one_person),
                        TextUtils.htmlEncode(activity.getUser1Name()),
                        TextUtils.htmlEncode(activity.getSpotName())));

                break;
            case 2: {
                result = Html.fromHtml(context.getString(R.string.story_header_two_people,
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser1Name()),
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser2Name()),
                        TextUtils.htmlEncode(activity.getSpotName())));
            }

            break;
            case 3: {
                result = Html.fromHtml(context.getString(R.string.story_header_three_people,
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser1Name()),
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser2Name()),
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser3Name()),
                        TextUtils.htmlEncode(activity.getSpotName())));
            }
            break;
            case 4: {
                result = Html.fromHtml(context.getString(R.string.story_header_four_people,
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser1Name()),
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser2Name()),
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser3Name()),
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser4Name()),
                        TextUtils.htmlEncode(activity.getSpotName())));
            }
            break;
            default: {
                // The extra count is total minus 4 plus 1, i.e. users beyond the three named ones;
                // for 7 users it shows 4, the same number bindAvatars puts in the fourth slot.
                result = Html.fromHtml(context.getString(R.string.story_header_four_plus_people,
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser1Name()),
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser2Name()),
                        TextUtils.htmlEncode(((StoryListItemStoryMultipleUser) activity).getUser3Name()),
                        //number of additional users
                        TextUtils.htmlEncode(String.valueOf(activity.getNumTotalUsers() - MAX_AVATARS_IN_FEED + 1)),
                        TextUtils.htmlEncode(activity.getSpotName())));
            }
            break;
        }

        return result;

    }

    /**
     * Bounds the avatar loop and the header's extra-user count; rowAvatar's length and the four
     * switch cases are fixed at 4, so this cannot grow alone without indexing past the array.
     */
    public static final int MAX_AVATARS_IN_FEED = 4;

}
