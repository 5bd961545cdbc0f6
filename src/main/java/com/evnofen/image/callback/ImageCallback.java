/*
 * Receiver for a loaded bitmap, which can also report whether it still wants one.
 */
package com.evnofen.image.callback;

import android.graphics.Bitmap;

public interface ImageCallback {
    void setDrawable(Bitmap drawable);
    boolean isCallbackStillValid();
}
