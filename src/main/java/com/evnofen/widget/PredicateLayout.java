/*
 * Measuring and layout share placeChildren, which runs the same row-breaking walk in both passes.
 * onMeasure uses it only for the height and onLayout uses it to position the children, so both
 * passes agree on where rows break. Children must carry PredicateLayout.LayoutParams, because
 * their params are cast to that type. GONE children take no space.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout that places its children left to right and starts a new row when the next child no
 * longer fits the width. Each child keeps its LayoutParams' spacing to its right and below it.
 */
public class PredicateLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the whole width it is offered; the height is that of all rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the offered width but with unlimited height, so each one
        // reports its natural height.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize lets an exact or at-most height spec clamp the summed height of the rows.
        setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l, true);
    }

    /**
     * Walks the children in order, laying them out when asked, and returns the height they need.
     * A row is as high as its highest child plus that child's vertical spacing.
     */
    private int placeChildren(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The first child of a row always stays on it, even when wider than the row.
            if (x > getPaddingLeft() && x + childWidth > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + childWidth, y + childHeight);
            }
            x += childWidth + lp.horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight + lp.verticalSpacing);
        }
        // The last row's height already includes its vertical spacing, so the total ends with that
        // gap and then the bottom padding.
        return y + lineHeight + getPaddingBottom();
    }
}
