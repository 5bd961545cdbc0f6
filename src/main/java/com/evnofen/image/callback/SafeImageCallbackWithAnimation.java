/*
 * Cross-fade delivery like the ImageView variant, but it is reached through a SafeViewHolder, so
 * the parent's holder and object checks run first. An empty view gets the bitmap directly.
 * Otherwise a copy of the current drawable and the new bitmap fade over duration milliseconds, 200
 * by default.
 */
package com.evnofen.image.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.evnofen.adapter.SafeViewHolder;

public class SafeImageCallbackWithAnimation extends SafeImageCallback {
    private static final int DEFAULT_IMAGE_FADE_IN_DURATION = 200;
    private int duration = DEFAULT_IMAGE_FADE_IN_DURATION;

    public SafeImageCallbackWithAnimation(SafeViewHolder holder, Object object) {
        super(holder, object);
    }

    public SafeImageCallbackWithAnimation(SafeViewHolder holder, Object object, int duration) {
        super(holder, object);
        this.duration = duration;
    }

    @Override
    protected void safeSetDrawable(Bitmap bitmap, SafeViewHolder holder) {
        ImageView imageView = holder.getImageView();
        if(imageView.getDrawable() != null) {
            // If a TransitionDrawable is already in place, nothing is changed, so a bitmap that
            // arrives while one is showing is not displayed.
            if(!(imageView.getDrawable() instanceof TransitionDrawable)) {
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                        imageView.getDrawable().getConstantState().newDrawable(imageView.getResources()),
                        new BitmapDrawable(bitmap)
                });
                // With cross-fade on, the old layer fades out while the new one fades in, instead
                // of the new layer simply being drawn over it.
                transitionDrawable.setCrossFadeEnabled(true);
                imageView.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(duration);
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

}
