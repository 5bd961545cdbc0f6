/*
 * Keeps one extra header view that is not among the list's children. It is measured in onMeasure,
 * placed in configureHeaderView after each scroll change, and drawn last in dispatchDraw so it
 * lies over the rows. mHeaderViewVisible passes the result of configureHeaderView on to
 * dispatchDraw. It is reset at the start of every pass, so any early return leaves the header
 * undrawn. The adapter is cast to PinnedHeaderAdapter on every pass, so it must implement that
 * interface.
 */
package com.evnofen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * KeyboardAwareListView that draws a section header pinned over the top of the list. For the first
 * visible position the adapter says whether the header is gone, shown, or being pushed up by the
 * next section's first row, and fills the header in.
 */
public class PinnedHeaderListView extends KeyboardAwareListView {
    /**
     * Full opacity, the alpha passed whenever the header is not being pushed out of view.
     */
    private static final int MAX_ALPHA = 255;

    public interface PinnedHeaderAdapter {
        public static final int PINNED_HEADER_GONE = 0;
        public static final int PINNED_HEADER_VISIBLE = 1;
        public static final int PINNED_HEADER_PUSHED_UP = 2;

        public int getPinnedHeaderState(int position);

        /**
         * alpha runs from 0 to 255 and falls as the header is pushed out of view.
         */
        public void configurePinnedHeader(View header, int position, int alpha);
    }

    private View mHeaderView;
    private boolean mHeaderViewVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // requestLayout gets the new header measured before it is next placed and drawn.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not added as a child, so it has to be measured here for
            // getMeasuredHeight to hold a real value in configureHeaderView.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The list calls this after every layout and every scroll of its rows.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        configureHeaderView();
    }

    private void configureHeaderView() {
        mHeaderViewVisible = false;
        if (mHeaderView == null || getChildCount() == 0) {
            return;
        }
        int position = getFirstVisiblePosition();
        // Throws ClassCastException if the adapter does not implement PinnedHeaderAdapter.
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) getAdapter();
        int state = adapter.getPinnedHeaderState(position);
        if (state == PinnedHeaderAdapter.PINNED_HEADER_GONE) {
            return;
        }

        int headerHeight = mHeaderView.getMeasuredHeight();
        int top = 0;
        int alpha = MAX_ALPHA;
        // While pushed up, the header's bottom follows the bottom of the first row, e.g. a row
        // ending at 30 moves a 40 px header to -10 at three quarters opacity.
        if (state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP) {
            int bottom = getChildAt(0).getBottom();
            // When the first row's bottom is at or below the header height, the header stays at
            // top 0 with full alpha even in the pushed-up state.
            if (bottom < headerHeight) {
                top = bottom - headerHeight;
                // Integer arithmetic: 255 * 30 / 40 = 191.
                alpha = MAX_ALPHA * bottom / headerHeight;
            }
        }
        adapter.configurePinnedHeader(mHeaderView, position, alpha);
        mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + headerHeight);
        mHeaderViewVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
