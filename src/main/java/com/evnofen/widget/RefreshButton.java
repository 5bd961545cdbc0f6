/*
 * Shows either an idle image or a refreshing image, each centred at its own size in one of two
 * child slots. The button's own background comes from the styled attributes. maybeUpdateState
 * compares the shown child with the index derived from numTasksRefreshing. When they differ it
 * swaps images, toggles enabled and starts or stops the AnimationDrawable held by imageView,
 * recording the outcome in shouldAnimate. The attach and detach callbacks rerun that check, and on
 * attach the start is posted through mHandler. Only the task count survives saved instance state.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnofen.R;

public class RefreshButton extends AbstractRefreshButton {
	private View.OnClickListener onClickListener;
	
	/**
	 * Holds the refreshing image; its drawable is cast to AnimationDrawable on every state change
	 * and by StartAnimation.
	 */
	private final ImageView imageView;
	
	/**
	 * Bound to the constructing thread, so the posted start runs on that thread's message loop.
	 */
	private Handler mHandler = new Handler();
	
	private final StartAnimation startAnimation = new StartAnimation();
	/**
	 * True while the refreshing image is chosen; read by the attach and detach callbacks to decide
	 * whether to start or stop.
	 */
	private boolean shouldAnimate;
	
	public RefreshButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RefreshButton);
		final int numberAttributes = a.getIndexCount();

		Drawable backgroundDrawable = null;
		Drawable idleDrawable = null;
		Drawable refreshingDrawable = null;

		// Indices into R.styleable.RefreshButton
		for (int i = 0; i < numberAttributes; i++) {
			int attr = a.getIndex(i);
			// Index 1 becomes the button's own background, index 0 the idle image and index 2 the
			// refreshing image; other indices are ignored.
			switch (attr) {
			case 1:
				backgroundDrawable = a.getDrawable(attr);
				break;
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
		a.recycle();
		
		setBackgroundDrawable(backgroundDrawable);
		
		ImageView mIdleImageView = new ImageView(context);
		mIdleImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mIdleImageView.setImageDrawable(idleDrawable);
		// The idle image takes its drawable state from the button, so a state-list drawable
		// follows the button's pressed and enabled state.
		mIdleImageView.setDuplicateParentStateEnabled(true);
		
		addView(mIdleImageView, IDLE_VIEW_INDEX,  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		imageView = new ImageView(context);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView.setImageDrawable(refreshingDrawable);
		// The idle image goes in at IDLE_VIEW_INDEX (0) and this one at REFRESHING_VIEW_INDEX (1),
		// matching the values getState returns.
		addView(imageView, REFRESHING_VIEW_INDEX,  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
	
	/**
	 * {@inheritDoc}
	 * @see android.widget.ViewAnimator#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
	}
	
	/**
	 * Passes null attributes to the main constructor, so no styled attributes are supplied from
	 * XML.
	 */
	public RefreshButton(Context context) {
		this(context, null);
	}

	/**
	 * {@inheritDoc}
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		maybeUpdateState();
		// shouldAnimate is true only when maybeUpdateState has chosen the refreshing image;
		// posting defers the start to the next pass of the message loop.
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
			AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
			animation.stop();
		}
	}
	
	private int getState() {
		// Example: 2 pending tasks give 1 (refreshing); 0 tasks give 0 (idle).
		return  (numTasksRefreshing > 0) ? REFRESHING_VIEW_INDEX : IDLE_VIEW_INDEX;
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void maybeUpdateState() {
		AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
		// Skips all work when the shown child already matches the count, so repeated calls do not
		// restart the animation.
		if (getDisplayedChild() != getState()) {
			if (getState() == IDLE_VIEW_INDEX) {
				animation.stop();
				shouldAnimate = false;
				setDisplayedChild(IDLE_VIEW_INDEX);
				setEnabled(true);
			} else {
				setDisplayedChild(REFRESHING_VIEW_INDEX);
				shouldAnimate = true;
				// getWindowAttachCount is 0 before the first attach; the start then comes from the
				// post in onAttachedToWindow.
				if (getWindowAttachCount() > 0) {
					animation.start();
				}
				// The button stays disabled for as long as the refreshing image is shown and is
				// enabled again on return to idle.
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
		// Only the count is restored; the shown image is reconciled on the next maybeUpdateState
		// call.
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
			// Must stay in step with the Parcel constructor, which reads this int straight after
			// the superclass state.
			out.writeInt(numTasks);
		}
		
	    /**
	     * Used by the framework to rebuild SavedState from a Parcel.
	     */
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
	        return "RefreshButton.SavedState{"
	                + Integer.toHexString(System.identityHashCode(this))
	                + " numTasks=" + numTasks + "}";
	    }
	}
	
	/**
	 * Posted from onAttachedToWindow; fetches the drawable when it runs rather than when it is
	 * posted.
	 */
	final class StartAnimation implements Runnable {
        public void run() {
            AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
            animation.start();
        }
    }
}
