/*
 * ImageView whose background animation runs only while the view is attached. Attaching posts a
 * start to a handler, and detaching stops the animation at once.
 */
package com.evnofen.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class AnimatedImage extends ImageView {
	private static final String LOG_TAG = "AnimatedImage";
	/**
	 * Created along with the view, so posted starts run on the looper of the thread that built it.
	 */
	private Handler mHandler = new Handler();
	private final StartAnimation startAnimation = new StartAnimation();

	final class StartAnimation implements Runnable {
		public void run() {
			// The background must be an AnimationDrawable, or this cast fails; the same holds when
			// detaching.
			AnimationDrawable animation = (AnimationDrawable) getBackground();
			animation.start();
			Log.v(LOG_TAG, "Starting animation");
		}
	}

	public AnimatedImage(Context context) {
		super(context);
	}

	public AnimatedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.post(startAnimation);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AnimationDrawable animation = (AnimationDrawable) getBackground();
		animation.stop();
		Log.v(LOG_TAG, "Stopping animation");
	}
}
