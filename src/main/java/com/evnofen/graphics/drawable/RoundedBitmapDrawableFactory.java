/*
 * Turns an image stream into a bitmap with rounded corners. BitmapFactory decodes it, a mutable
 * ARGB_8888 copy is made, and CanvasUtil draws the rounding onto that copy with a fixed amount.
 * One shared instance is exposed because the factory holds no state.
 */
package com.evnofen.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.evnofen.util.CanvasUtil;

import java.io.InputStream;

/**
 * Shared factory that decodes streams and rounds the corners of the result, used for small user
 * avatars.
 */
public class RoundedBitmapDrawableFactory implements BitmapDrawableFactory {
    public static final RoundedBitmapDrawableFactory SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY = new RoundedBitmapDrawableFactory();

    /**
     * Used as both the x and the y rounding amount.
     */
    private static final float ROUNDING_AMOUNT = 5f;

    /**
     * Private so only the shared instance exists.
     */
    private RoundedBitmapDrawableFactory() { }

    /**
     * Returns null when the stream holds no image, like DefaultBitmapDrawableFactory.
     */
    @Override
    public Bitmap decodeStream(InputStream is) {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap == null) {
            return null;
        }
        // The rounding mask clips what is already drawn, so it is applied to a mutable ARGB copy
        // whose corners can become transparent.
        Bitmap rounded = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        CanvasUtil.getInstance().applyRounding(new Canvas(rounded), rounded.getWidth(), rounded.getHeight(), ROUNDING_AMOUNT, ROUNDING_AMOUNT);
        return rounded;
    }
}
