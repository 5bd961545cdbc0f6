/*
 * Delivers a bitmap to an ImageView with a cross-fade from whatever the view already shows. When
 * the view has no drawable, the bitmap is set at once. Otherwise a copy of the current drawable
 * and the new bitmap are wrapped in a TransitionDrawable, which fades over duration milliseconds
 * (200 unless a duration is given).
 */
package com.evnofen.image.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.evnofen.util.ImageViewSafeImageCallback;

public class ImageViewSafeImageCallbackWithAnimation extends ImageViewSafeImageCallback {
    private static final int DEFAULT_IMAGE_FADE_IN_DURATION = 200;
    private int duration = DEFAULT_IMAGE_FADE_IN_DURATION;

    public ImageViewSafeImageCallbackWithAnimation(ImageView imageView) {
        super(imageView);
    }

    public ImageViewSafeImageCallbackWithAnimation(ImageView imageView, int duration) {
        super(imageView);
        this.duration = duration;
    }

    @Override protected void safeSetDrawable(Bitmap bitmap, ImageView imageView) {
        if(imageView.getDrawable() != null) {
            // When a TransitionDrawable is already shown, this call leaves the view unchanged.
            if(!(imageView.getDrawable() instanceof TransitionDrawable)) {
                // The current drawable is rebuilt from its constant state, with the view's
                // resources, to serve as the transition's first layer.
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                        imageView.getDrawable().getConstantState().newDrawable(imageView.getResources()),
                        new BitmapDrawable(bitmap)
                });
                transitionDrawable.setCrossFadeEnabled(true);
                imageView.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(duration);
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

}
