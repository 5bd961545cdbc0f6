/*
 * Decodes an image and crops it to a full-width band of fixed height, placing a detected face
 * about a third of the way down. decodeStream decodes the full image, and prepareBitmap shrinks a
 * copy to at most 256 pixels wide and records the ratio in mScale. FaceDetector then looks for one
 * face on that copy, and its eye midpoint is scaled back by mScale to pick the crop's top row.
 * getInstance caches one factory per viewable height, so callers with the same height share one
 * object and its mScale.
 */
package com.evnofen.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FaceCenterBitmapDrawableFactory implements BitmapDrawableFactory {
    private static final String SRC = "src";
    private static final int MAX_NUMBER_OF_FACES = 1;

    private final Map<String, PointF> midPointCache = new HashMap<String, PointF>();
    private final int viewableHeight;
    private float mScale;

    /**
     * The WidthHeight key only ever gets a height, so there is one factory per viewable height.
     */
    private static Map<WidthHeight, FaceCenterBitmapDrawableFactory> instances = new HashMap<WidthHeight, FaceCenterBitmapDrawableFactory>();

    private FaceCenterBitmapDrawableFactory(int viewableHeight) {
        this.viewableHeight = viewableHeight;
    }

    @Override
    public Bitmap decodeStream(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The options above are passed here, so this decode applies the RGB_565 preference.
        Bitmap originalBitmap = BitmapFactory.decodeStream(is, null, options);
        Bitmap faceBitmap = prepareBitmap(originalBitmap);
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        int widthOfFaceBitmap = faceBitmap.getWidth();
        int heightOfFaceBitmap = faceBitmap.getHeight();

        // Default when no face is found is a vertically centered band: an image 800 tall with
        // viewableHeight 300 gives a top row of 250.
        int newYTop = (originalHeight / 2) - (viewableHeight / 2);

        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_NUMBER_OF_FACES];
        FaceDetector faceDetector = new FaceDetector(widthOfFaceBitmap, heightOfFaceBitmap, MAX_NUMBER_OF_FACES);
        int numberOfFaces = faceDetector.findFaces(faceBitmap, faces);

        if(numberOfFaces > 0) {
            PointF midPoint = new PointF();
            faces[0].getMidPoint(midPoint);
            // Maps the midpoint back to full-size rows, so prepareBitmap must already have set
            // mScale. Example: width 1024 gives mScale 0.25, so a midpoint at y 100 becomes row
            // 400.
            float middleOfEyes = midPoint.y / mScale;
            // Puts the eyes two thirds down the band: with row 400 and height 300, the top is 200
            // and the bottom is 500.
            newYTop = (int) ((middleOfEyes) - ((viewableHeight * 2) / 3.0));
            int newYBottom = (int) ((middleOfEyes) + (viewableHeight / 3.0));

            // If the band would run past the last row, it is moved to end there; if it would start
            // above row 0, it is moved to start at 0.
            if (newYBottom > originalHeight) {
                newYTop = originalHeight - viewableHeight;
            } else if (newYTop < 0) {
                newYTop = 0;
            }
        }

        return Bitmap.createBitmap(originalBitmap, 0, newYTop, originalWidth, viewableHeight);
    }

    private Bitmap prepareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Only images wider than 256 pixels are scaled down, with aspect ratio kept; narrower ones
        // use scale 1.
        if (bitmap.getWidth() > 256) {
            mScale = (float) 256 / (float) bitmap.getWidth();
        } else {
            mScale = 1.0F;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(mScale, mScale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static FaceCenterBitmapDrawableFactory getInstance(int viewableHeight) {
        WidthHeight wh = new WidthHeight(viewableHeight);
        if(!instances.containsKey(wh)) {
            instances.put(wh, new FaceCenterBitmapDrawableFactory(viewableHeight));
        }
        return instances.get(wh);
    }

    /**
     * Cache key; width is never assigned and stays 0, so equality and the hash depend on height
     * alone.
     */
    private static class WidthHeight {
        int width;
        int height;

        public WidthHeight(int height) {
            this.height = height;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof WidthHeight)) return false;

            WidthHeight that = (WidthHeight) obj;

            return height == that.height && width == that.width;
        }

        @Override
        public int hashCode() {
            int result = width;
            result = 31 * result + height;
            return result;
        }
    }
}
