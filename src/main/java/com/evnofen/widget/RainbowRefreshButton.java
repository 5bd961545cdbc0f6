/*
 * Shows one of two child frames by index, an idle frame and a refreshing frame whose background is
 * an AnimationDrawable. maybeUpdateState compares the shown child with the index derived from
 * numTasksRefreshing. When they differ it swaps frames, toggles enabled and starts or stops the
 * animation, recording the outcome in shouldAnimate. The attach and detach callbacks rerun that
 * check, and on attach the start is posted through mHandler so StartAnimation runs later. Only the
 * task count is kept across saved instance state.
 */
package com.evnofen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evnofen.R;

public class RainbowRefreshButton extends AbstractRefreshButton {
	
	/**
	 * Created on the constructing thread, so the posted StartAnimation runs on that thread's
	 * message loop.
	 */
	private Handler mHandler = new Handler();
	
	private final StartAnimation startAnimation = new StartAnimation();
	/**
	 * True while the refreshing frame is chosen; written only in maybeUpdateState and read by the
	 * attach and detach callbacks.
	 */
	private boolean shouldAnimate;
	private FrameLayout frame1;
	
	public RainbowRefreshButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RefreshButton);
		final int numberAttributes = a.getIndexCount();

		Drawable idleDrawable = null;
		Drawable refreshingDrawable = null;

		// Indices into R.styleable.RefreshButton
		for (int i = 0; i < numberAttributes; i++) {
			int attr = a.getIndex(i);
			// Index 0 fills the idle frame and index 2 the refreshing frame; any other index,
			// including 1, is ignored here.
			switch (attr) {
			case 0:
				idleDrawable = a.getDrawable(attr);
				break;
			case 2:
				refreshingDrawable = a.getDrawable(attr);
				break;
			default:
				break;
			}
		}
		// The drawables have already been pulled out, so the array can be recycled before the
		// frames are built.
		a.recycle();
				
		FrameLayout frame0 = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame0.setLayoutParams(params);
		frame0.setBackgroundDrawable(idleDrawable);
		frame0.setClickable(true);
		
		// Adding at IDLE_VIEW_INDEX (0) and then REFRESHING_VIEW_INDEX (1) makes child positions
		// match the values getState returns, so this add order matters.
		addView(frame0, IDLE_VIEW_INDEX,  new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		frame1 = new FrameLayout(context);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame1.setLayoutParams(params2);
        // This drawable has to be an AnimationDrawable, because every later read casts
        // frame1.getBackground() to that type.
        frame1.setBackgroundDrawable(refreshingDrawable);
		addView(frame1, REFRESHING_VIEW_INDEX,  new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * {@inheritDoc}
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		maybeUpdateState();
		// shouldAnimate is true only if maybeUpdateState has chosen the refreshing frame, so an
		// idle button posts nothing.
		if (shouldAnimate) {
		    mHandler.post(startAnimation);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see android.widget.ViewAnimator#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		maybeUpdateState();
		// The animation is stopped only when idle; a button still refreshing at detach leaves it
		// as is.
		if (!shouldAnimate) {
			AnimationDrawable animation = (AnimationDrawable) frame1.getBackground();
			animation.stop();
		}
	}
	
	/**
	 * Maps the task count to a child index: 3 tasks gives 1 (refreshing), 0 tasks gives 0 (idle).
	 */
	private int getState() {
		return  (numTasksRefreshing > 0) ? REFRESHING_VIEW_INDEX : IDLE_VIEW_INDEX;
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void maybeUpdateState() {
		AnimationDrawable animation = (AnimationDrawable) frame1.getBackground();
		// Nothing happens when the shown child already matches, so repeated calls do not restart
		// the animation.
		if (getDisplayedChild() != getState()) {
			if (getState() == IDLE_VIEW_INDEX) {
				animation.stop();
				shouldAnimate = false;
				setDisplayedChild(IDLE_VIEW_INDEX);
				setEnabled(true);
			} else {
				setDisplayedChild(REFRESHING_VIEW_INDEX);
				shouldAnimate = true;
				// Before any attach the start is skipped here; onAttachedToWindow posts it
				// instead, since shouldAnimate is now true.
				if (getWindowAttachCount() > 0) {
					animation.start();
				}
				setEnabled(false);
			}
		}	
	}

	public static final int IDLE_VIEW_INDEX = 0;
	public static final int REFRESHING_VIEW_INDEX = 1;

	@Override
	public synchronized Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.numTasks = numTasksRefreshing;
		return ss;
	}
	
	@Override
	public synchronized void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Only the count is restored; the shown frame follows it the next time maybeUpdateState
		// runs.
		numTasksRefreshing = ss.numTasks;
	}

	static class SavedState extends BaseSavedState {
		SavedState(Parcelable superState) {
			super(superState);
		}
		private int numTasks;
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// Written after the superclass state, and the Parcel constructor reads it back in the
			// same order.
			out.writeInt(numTasks);
		}
		
	    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }

	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	    
	    private SavedState(Parcel in) {
	        super(in);
	        numTasks = in.readInt();
	    }
	    
	    @Override
	    public String toString() {
	        return "RainbowRefreshButton.SavedState{"
	                + Integer.toHexString(System.identityHashCode(this))
	                + " numTasks=" + numTasks + "}";
	    }
	}
	
	/**
	 * Reads the background when it runs, so it starts whatever drawable frame1 holds at that
	 * moment.
	 */
	final class StartAnimation implements Runnable {
        public void run() {
            AnimationDrawable animation = (AnimationDrawable) frame1.getBackground();
            animation.start();
        }
    }
}
