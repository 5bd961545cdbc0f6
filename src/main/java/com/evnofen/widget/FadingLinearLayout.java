/*
 * LinearLayout that animates its own visibility changes between shown and hidden using fade
 * animation resources.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.evnofen.R;

public class FadingLinearLayout extends LinearLayout {

	public FadingLinearLayout(Context context) {
		super(context);
	}

	public FadingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Fades in when going from hidden to VISIBLE and fades out when going from VISIBLE to hidden;
	 * all other changes are applied at once, and cancel a fade still running.
	 */
	@Override
	public void setVisibility(final int visibility) {
		Animation animation;
		if ((getVisibility() == View.INVISIBLE || getVisibility() == View.GONE) && visibility == View.VISIBLE) {
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		} else if (getVisibility() == View.VISIBLE && (visibility == View.GONE || visibility == View.INVISIBLE)) {
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		} else {
			// Detaching the listener first means a fade cut short here can no longer apply its
			// older visibility.
			if (getAnimation() != null) getAnimation().setAnimationListener(null);
			clearAnimation();
			super.setVisibility(visibility);
			return;
		}
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The new visibility is applied only when the fade ends, so getVisibility reports
				// the old value until then. For example, calling setVisibility(VISIBLE) during a
				// fade-out sees VISIBLE going to VISIBLE, takes the last branch and cancels the
				// fade.
				FadingLinearLayout.super.setVisibility(visibility);
			}
		});
		
		startAnimation(animation);
	}

}
