/*
 * Contract for turning an image input stream into a Bitmap; each implementation decides how to
 * decode it.
 */
package com.evnofen.graphics.drawable;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface BitmapDrawableFactory {
    Bitmap decodeStream(InputStream is);
}
