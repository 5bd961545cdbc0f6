/*
 * ImageView that draws normally, then hands its canvas and full size to CanvasUtil for rounding,
 * with a fixed amount of 5 on each axis.
 */
package com.evnofen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnofen.util.CanvasUtil;

public class EvnofenImageView extends ImageView {

	private static final float X_ROUNDING_AMOUNT = 5f;
	private static final float Y_ROUNDING_AMOUNT = 5f;

	public EvnofenImageView(Context context) {
		super(context);
	}

	public EvnofenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EvnofenImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs after super.onDraw, so the rounding step is applied over the image already drawn.
		CanvasUtil.getInstance().applyRounding(canvas, getWidth(), getHeight(), X_ROUNDING_AMOUNT, Y_ROUNDING_AMOUNT);
	}
}
