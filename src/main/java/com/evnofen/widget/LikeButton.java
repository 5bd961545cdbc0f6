/*
 * Button that shows a like count and toggles a like through an HTTP task. Clicking starts a
 * LikeTask for the button's current Like. Before the request, the task flips the Like, rebinds the
 * button and makes it unclickable. On success, it drops the cached resource and stores the new
 * state through the activity, and afterwards it enables the button again. At each step the button
 * is looked up again by resource URL rather than held by the task.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evnofen.activity.EvnofenActivity;
import com.evnofen.activity.LikeButtonActivity;
import com.evnofen.activity.LikeableTaskAwareActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Like;
import com.evnofen.provider.HttpCache;
import com.evnofen.task.SimpleResponseHttpTask;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;

public class LikeButton extends EvnofenButton {

	private static class LikeTask extends SimpleResponseHttpTask<EvnofenActivity> {

		/**
		 * Shared by every task; it sends the option that overrides the API version with 2.
		 */
		static HashMap optionMap = new HashMap();
		static {
			optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
		}

		private Like like;
		private String resourceUrl;

		public LikeTask(LikeableTaskAwareActivity activityHolder, Like like, final String resourceUrl) {
			// The HTTP method is picked here, before handlePreExecuteUI flips the Like: a Like the
			// user already likes gives DELETE, and any other gives PUT.
			super(activityHolder, determineHttpMethodType(like), like.getActionUrl(), null, CacheStrategy.IGNORE_CACHE_STRATEGY, optionMap);
			this.like = like;
			this.resourceUrl = resourceUrl;
		}

		private static HttpMethodType determineHttpMethodType(Like like) {
			return like.isUserLikes() ? HttpMethodType.DELETE : HttpMethodType.PUT;
		}

		@Override
		public void handleSuccess(ApiResponse<Void> result) {
			if (resourceUrl != null) {
				// Removes the resource URL from the HTTP cache, so it is no longer served from
				// there.
				HttpCache.getInstance(getApp()).removeApiUrl(resourceUrl);
			}
			if (activity != null) {
				LikeButton likeButton = getLikeButtonActivity().fetchLikeButton(resourceUrl);
				if (likeButton != null) {
					likeButton.setClickable(true);
				}
				getLikeButtonActivity().persistLikeState(resourceUrl, like);
			}
		}

    @Override
    protected void handlePostExecuteUI() {
      LikeButton likeButton = getLikeButtonActivity().fetchLikeButton(resourceUrl);
      if (likeButton != null) {
        likeButton.setEnabled(true);
        likeButton.setClickable(true);
      }

      super.handlePostExecuteUI();
    }

    @Override
		protected void handlePreExecuteUI() {
			like.reverseState();
			LikeButton likeButton = getLikeButtonActivity().fetchLikeButton(resourceUrl);
			if (likeButton != null) {
				// Rebinding shows the flipped Like's count and selection and installs a new click
				// listener for the same Like.
				likeButton.bind(like, resourceUrl, (LikeableTaskAwareActivity) activity);
				// The button stays unclickable until the request ends, which stops duplicate requests
				// from being sent.
				likeButton.setClickable(false);
			}
			super.handlePreExecuteUI();
		}

		private LikeButtonActivity getLikeButtonActivity() {
			return ((LikeableTaskAwareActivity) activity).getLikeButtonActivity();
		}
	}

	private Like like;

	public LikeButton(Context context) {
		super(context);
	}

	public LikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LikeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces any earlier click listener; each click builds a task from the Like held at click
	 * time.
	 */
	public void bind(Like like, final String resourceUrl, final LikeableTaskAwareActivity<? extends EvnofenActivity> activity) {
		this.like = like;
		setCount(like.getCount());
		setEnabled(true);
		setSelected(like.isUserLikes());

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new LikeTask(activity, getLike(), resourceUrl).execute();
			}
		});
	}

	private void setCount(int newCount) {
		setText(String.valueOf(newCount));
	}

	public Like getLike() {
		return like;
	}
}
