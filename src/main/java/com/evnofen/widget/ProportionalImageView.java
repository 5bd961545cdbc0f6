/*
 * ImageView that ignores the height spec and derives its height from the width it is offered. The
 * factor can be changed at any time and triggers a new layout.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height is its width times a factor, e.g. 300 px wide at 2/3 is 200 px high.
 * The factor is 1 (square) until set.
 */
public class ProportionalImageView extends ImageView {
    private float heightProportionToWidthFactor = 1f;

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeightProportionToWidthFactor(float heightProportionToWidthFactor) {
        this.heightProportionToWidthFactor = heightProportionToWidthFactor;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates toward zero, so 301 px at a factor of 2/3 gives 200.67, stored as
        // 200.
        setMeasuredDimension(width, (int) (width * heightProportionToWidthFactor));
    }
}
