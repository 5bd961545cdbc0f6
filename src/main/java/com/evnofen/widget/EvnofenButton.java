/*
 * Button that can draw a text shadow chosen from styled attributes, with separate offsets and
 * radius for the selected and normal states. It can also block clicks through NoAccountUtil. The
 * shadow is recomputed from the current drawable state at construction and whenever that state
 * changes.
 */
package com.evnofen.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.evnofen.R;
import com.evnofen.util.NoAccountUtil;

public class EvnofenButton extends Button {
	
	private static final int DEFAULT_SHADOW_COLOR = R.color.black;

  private Context context;
	private ColorStateList evnofenShadowColor;

	private float selectedShadowDx;

	private float selectedShadowDy;

	private float selectedShadowRadius;

	private float normalShadowDx;

	private float normalShadowDy;

	private float normalShadowRadius;

	public EvnofenButton(Context context) {
	  this(context, null);
	}

	public EvnofenButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors chain here with null attributes or style 0.
	 */
	public EvnofenButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    this.context = context;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EvnofenButton);
		for (int i = 0; i < a.getIndexCount(); ++i) {
			int attr = a.getIndex(i);
			// indices into the EvnofenButton styleable
			switch (attr)
			{
				// These case values must match the attribute order in the EvnofenButton styleable;
				// reordering the styleable changes which field each attribute fills.
				case 0:
					evnofenShadowColor = a.getColorStateList(attr);
					break;
				case 1:
					selectedShadowDx = a.getFloat(attr, 0.0f);
					break;
				case 2:
					selectedShadowDy = a.getFloat(attr, 0.0f);
					break;
				case 3:
					selectedShadowRadius = a.getFloat(attr, 0.0f);
					break;
				case 4:
					normalShadowDx = a.getFloat(attr, 0.0f);
					break;
				case 5:
					normalShadowDy = a.getFloat(attr, 0.0f);
					break;
				case 6:
					normalShadowRadius = a.getFloat(attr, 0.0f);
					break;
			}
		}
		a.recycle();
    authorizationRequired = NoAccountUtil.initAttrs(context, attrs);
		// Without a shadow color attribute, no shadow is set and the offset and radius fields are
		// ignored.
		if (evnofenShadowColor != null) {
			setCustomShadow();
		}
	}

	private void setCustomShadow() {
		// Both branches take the color for the full current state; only the offsets and radius
		// depend on whether that state includes selected.
		if (stateSetContains(getDrawableState(), android.R.attr.state_selected)) {
			setShadowLayer(selectedShadowRadius, selectedShadowDx, selectedShadowDy,
					evnofenShadowColor.getColorForState(getDrawableState(), DEFAULT_SHADOW_COLOR));
		} else {
			setShadowLayer(normalShadowRadius, normalShadowDx, normalShadowDy,
					evnofenShadowColor.getColorForState(getDrawableState(), DEFAULT_SHADOW_COLOR));
		}
	}

	@Override
	protected void drawableStateChanged() {
		// The shadow is updated before the superclass handles the state change.
		if (evnofenShadowColor != null) {
			setCustomShadow();
		}
		super.drawableStateChanged();
	}

	/**
	 * Linear scan that stops at the first match and returns false for an empty state array.
	 */
	private static boolean stateSetContains(int[] drawableState, int state) {
		boolean result = false;
		for (int s : drawableState) {
			if (s == state) {
				result = true;
				break;
			}
		}
		return result;
	}

  private boolean authorizationRequired;

  @Override
  public boolean performClick() {
    // When NoAccountUtil reports that an account is required, the superclass click handling is
    // skipped and true is returned; otherwise the normal click result is returned.
    return (NoAccountUtil.isAccountRequired(context, authorizationRequired)) || super.performClick();
  }
}
