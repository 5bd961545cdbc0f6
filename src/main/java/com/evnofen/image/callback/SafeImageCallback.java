/*
 * Sets a loaded bitmap on a view holder's ImageView only while that holder still matches the
 * object it was requested for. The holder is held through a SoftReference. A match needs the
 * holder still reachable, a non-null ImageView, and equal hashCode values for holder and object.
 * setDrawable and isCallbackStillValid apply the same test, and subclasses change how the bitmap
 * is shown by overriding safeSetDrawable.
 */
package com.evnofen.image.callback;

import android.graphics.Bitmap;

import com.evnofen.adapter.SafeViewHolder;

import java.lang.ref.SoftReference;

public class SafeImageCallback implements ImageCallback {
    private final SoftReference<SafeViewHolder> holderRef;
    private final Object object;

    public SafeImageCallback(SafeViewHolder holder, Object object) {
        this.holderRef = new SoftReference<SafeViewHolder>(holder);
        this.object = object;
    }

    @Override
    public void setDrawable(Bitmap b) {
        // A null bitmap is dropped without touching the view.
        if(holderRef != null && object != null && b != null) {
            SafeViewHolder holder = holderRef.get();
            if(holder != null && object != null
                    && holder.getImageView() != null && holder.hashCode() == object.hashCode()) {
                safeSetDrawable(b, holder);
            }
        }
    }

    @Override
    public boolean isCallbackStillValid() {
        if(holderRef != null && object != null) {
            SafeViewHolder holder = holderRef.get();
            if(holder != null && object != null
                    && holder.getImageView() != null && holder.hashCode() == object.hashCode()) {
                return true;
            }
        }
        return false;
    }

    protected void safeSetDrawable(Bitmap bitmap, SafeViewHolder holder) {
        holder.getImageView().setImageBitmap(bitmap);
    }
}
