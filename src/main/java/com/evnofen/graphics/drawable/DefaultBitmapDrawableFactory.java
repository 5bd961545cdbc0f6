/*
 * BitmapDrawableFactory that hands the stream straight to BitmapFactory with default options,
 * shared as one lazily created instance.
 */
package com.evnofen.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class DefaultBitmapDrawableFactory implements BitmapDrawableFactory {
    private static DefaultBitmapDrawableFactory instance;

    private DefaultBitmapDrawableFactory() { }

    @Override
    public Bitmap decodeStream(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Creates the instance on the first call and returns that same one after that.
     */
    public static DefaultBitmapDrawableFactory getInstance() {
        if(instance == null) {
            instance = new DefaultBitmapDrawableFactory();
        }
        return instance;
    }
}
