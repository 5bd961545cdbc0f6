/*
 * Animated holder callback that also switches the holder's image view to CENTER_CROP.
 */
package com.evnofen.image.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evnofen.adapter.SafeViewHolder;

public class MatchboxImageCallback extends SafeImageCallbackWithAnimation {

    public MatchboxImageCallback(SafeViewHolder holder, Object object) {
        super(holder, object);
    }

    public MatchboxImageCallback(SafeViewHolder holder, Object object, int duration) {
        super(holder, object, duration);
    }

    @Override
    protected void safeSetDrawable(Bitmap bitmap, SafeViewHolder holder) {
        // This is set before delegating, so the scale type applies even when the parent leaves the
        // drawable unchanged.
        holder.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        super.safeSetDrawable(bitmap, holder);
    }
}
