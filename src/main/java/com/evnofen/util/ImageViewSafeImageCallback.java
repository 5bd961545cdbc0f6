/*
 * Delivers a loaded bitmap to an ImageView held through a weak reference, so a pending load does
 * not keep the view reachable; setDrawable acts only while the view still exists, and
 * isCallbackStillValid reports that same condition.
 */
package com.evnofen.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evnofen.image.callback.ImageCallback;

import java.lang.ref.WeakReference;

public class ImageViewSafeImageCallback implements ImageCallback {
    private final WeakReference<ImageView> imageViewRef;

    public ImageViewSafeImageCallback(ImageView imageView) {
        imageViewRef = new WeakReference<ImageView>(imageView);
    }

    public void setDrawable(Bitmap drawable) {
        if (imageViewRef != null && drawable != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                safeSetDrawable(drawable, imageView);
            }
        }
    }

    public boolean isCallbackStillValid() {
        boolean isValid = false;
        if (imageViewRef != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Override hook for how the bitmap is applied; called only with a non-null bitmap and a live
     * view.
     */
    protected void safeSetDrawable(final Bitmap drawable, ImageView imageView) {
        imageView.setImageBitmap(drawable);
    }
}
