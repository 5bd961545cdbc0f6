/*
 * Produces the info row at the top of a story detail screen: getStoryDetailInfo either inflates a
 * new row and caches its views in a StoryDetailHolder tag or reuses convertView and that tag, and
 * always ends in bindStoryDetailHolder. Binding fills the header, relative time and spot address,
 * wires a share button that opens StoryShareActivity with the story id only when the current user
 * is part of the story, and binds the like button when the story has like data. The parent's
 * context is used for binding and is cast to EvnofenApp's application and, for likes, to
 * LikeableTaskAwareActivity.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.activity.LikeButtonActivity;
import com.evnofen.activity.LikeableTaskAwareActivity;
import com.evnofen.activity.StoryShareActivity;
import com.evnofen.adapter.StoryActivityAdapter;
import com.evnofen.model.Story;
import com.evnofen.util.DateUtil;
import com.evnofen.util.ViewUtils;
import com.evnofen.widget.LikeButton;

import java.util.Date;

public class StoryDetailInfoRowAdapter {

    /**
     * Its fields are package-private, so only code in this package can fill or read them.
     */
    public static class StoryDetailHolder {
        TextView firstLine;
        TextView timeAgoTextView;
        TextView location;
        Button shareButton;
        LikeButton likeButton;
    }

    /**
     * A non-null convertView must come from an earlier call here, because its tag is cast to
     * StoryDetailHolder without a check.
     */
    public static View getStoryDetailInfo(final Story tmpStory, View convertView, ViewGroup parent, Date now,
                                          LikeButtonActivity likeContainer) {
        View row = null;
        StoryDetailHolder holder = null;
        Story story = tmpStory;

        if (convertView == null) {

            // The inflater comes from the parent's context, so parent may not be null even when a
            // view is reused.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_story_detail_info, null);

            holder = new StoryDetailHolder();
            holder.firstLine = (TextView) row.findViewById(R.id.row_story_first_line);
            holder.timeAgoTextView = (TextView) row.findViewById(R.id.row_story_time_ago);
            holder.location = (TextView) row.findViewById(R.id.row_story_location);
            holder.shareButton = (Button) row.findViewById(R.id.bl_story_detail_share_button);
            holder.likeButton = (LikeButton) row.findViewById(R.id.like_button);

            row.setTag(holder);
        } else {
            row = convertView;

            holder = (StoryDetailHolder) row.getTag();
        }

        // parent.getContext() becomes the binding context, so it must be the activity that hosts
        // the like button when the story has likes.
        bindStoryDetailHolder(parent.getContext(), holder, story, now, likeContainer);

        return row;
    }

    public static void bindStoryDetailHolder(final Context context, StoryDetailHolder holder, final Story story,
                                             Date now, LikeButtonActivity likeContainer) {

        ViewUtils.setTextOrHide(holder.firstLine, StoryActivityAdapter.createHeaderStoryLine(story, context));
        // The caller's now is the reference time, so rows built in one pass show consistent
        // relative times.
        ViewUtils.setTextOrHide(holder.timeAgoTextView, DateUtil.generateTimeAgo(context, story.getCreatedAt(), now));

        // A story without a spot address hides the location line instead of showing empty text.
        if (story.getSpot().getAddress() != null) {
            ViewUtils.setTextOrHide(holder.location, story.getSpot().getAddress().toString());
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // The application context must be an EvnofenApp, which supplies the current user for the
        // share check.
        final EvnofenApp app = (EvnofenApp) context.getApplicationContext();
        // show the share button only if the current user is part of the story

        if (!app.getCurrentUserProvider().isCurrentUserNull()
                && story.isPartOfStory(app.getCurrentUserProvider().getUrl())) {
            holder.shareButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(context, StoryShareActivity.class);
                    // StoryShareActivity receives the story through the "STORY_ID" extra.
                    intent.putExtra("STORY_ID", story.getId());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.shareButton.setVisibility(View.GONE);
        }

        if (story.getLike() != null) {
            // The context is cast here, so this call fails unless the host implements
            // LikeableTaskAwareActivity.
            holder.likeButton.bind(story.getLike(), story.getUrl(), (LikeableTaskAwareActivity) context);
        }
    }
}
