/*
 * Each gesture callback runs before the Gallery's own handling, so the listener fires first and
 * the gallery still moves. Each listener slot holds one callback: setting another replaces it, and
 * null switches it off. The callbacks receive no event data, only the fact that a scroll step or a
 * fling happened.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that tells its listeners each time the user scrolls or flings it.
 */
public class CustomGallery extends Gallery {
    private OnScrollListener onScrollListener;
    private OnFlingListener onFlingListener;

    public interface OnScrollListener {
        public void onScroll();
    }

    public interface OnFlingListener {
        public void onFling();
    }

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (onScrollListener != null) {
            onScrollListener.onScroll();
        }
        // The Gallery's own result is returned unchanged, so a listener cannot consume or block
        // the gesture.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (onFlingListener != null) {
            onFlingListener.onFling();
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }
}
