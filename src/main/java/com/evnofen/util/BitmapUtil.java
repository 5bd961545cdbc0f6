/*
 * Loads images at reduced size, optionally rotates them, crops them to a box and encodes them as
 * JPEG. createBitmap resolves a file path, going through the media store for content URIs.
 * loadBitmapFromFile then decodes twice: once for the bounds only, and once with the power-of-two
 * sample size from getSampleSize. The rotation step and createCroppedBitmap both recycle the
 * bitmap they replace.
 */
package com.evnofen.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    private static final String LOG_TAG = "BitmapUtil";
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    public static final int DEFAULT_COMPRESSION_VALUE = 75;

    public static ByteArrayOutputStream getJpegData(Bitmap b) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESSION_VALUE, stream);
        return stream;
    }

    public static Bitmap createBitmap(String imagePath, int imageMax, int orientation, Context context) {
        Uri uri = Uri.parse(imagePath);
        final String scheme = uri.getScheme();

        String path = null;

        // Content URIs are resolved to a file path through the media store; any other scheme, or a
        // bare path with no scheme, uses the URI's path part.
        if ("content".equals(scheme)) {
            path = getPathForContentUri(uri, context);
        } else {
            path = uri.getPath();
        }

        Bitmap bitmap = loadBitmapFromFile(path, imageMax);

        // Only landscape bitmaps (height below width) are rotated; portrait ones come back
        // unrotated whatever the orientation value.
        if (orientation > 0) {
            if (bitmap.getHeight() < bitmap.getWidth()) {
                Log.d(LOG_TAG, String.format("Detected orientation > 0, Image appears to need rotation height %s width %s", bitmap.getWidth(), bitmap.getHeight()));
                Matrix m = new Matrix();
                m.postRotate(orientation);
                Bitmap source = bitmap;
                // A new rotated bitmap is allocated, so the decoded source is recycled to free its
                // pixels.
                bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);

                if (source != null) {
                    source.recycle();
                }
            } else {
                Log.d(LOG_TAG, String.format("Detected orientation > 0, but image doesn't appear to need rotation height %s width %s", bitmap.getWidth(), bitmap.getHeight()));
            }
        }

        return bitmap;
    }

    private static String getPathForContentUri(Uri uri, Context context) {
        Log.d(LOG_TAG, "getPathForContentUri: " + uri);
        ContentResolver resolver = context.getContentResolver();
        String[] fileNameColumn;
        String sort = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        String fileName = null;

        Cursor cursor = resolver.query(uri, null, null, null, null);

        try {
            // On an empty cursor, getString throws CursorIndexOutOfBoundsException. That switches
            // to the first row of external images sorted by DATE_TAKEN descending, which is the
            // most recently taken one.
            cursor.moveToFirst();

            int columnIndex;

            columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            fileName = cursor.getString(columnIndex);
        } catch (CursorIndexOutOfBoundsException e) {
            // Fall back to the most recently taken image in external storage
            try {
                fileNameColumn = new String[]{ MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA };
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileNameColumn, null, null, sort);

                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                fileName = cursor.getString(columnIndex);
            } catch (IllegalStateException e2) {
                fileNameColumn = new String[]{ MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_TAKEN };
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileNameColumn, null, null, sort);

                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                fileName = cursor.getString(columnIndex);
            }
        } finally {
            cursor.close();
        }

        return fileName;
    }

    private static Bitmap loadBitmapFromFile(String path, int imageMax) {
        BitmapFactory.Options boptions = new BitmapFactory.Options();
        boptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, boptions);

        // The sample size is based on the shorter side, so that side stays at least imageMax when
        // the image is that large; imageMax must be positive because it is used as a divisor. For
        // example, 3000x2000 with imageMax 600 gives 2000/600 = 3, sample 2, decoded 1500x1000.
        boptions.inSampleSize = getSampleSize(Math.min(boptions.outWidth, boptions.outHeight), imageMax);
        boptions.inJustDecodeBounds = false;

        Log.d(LOG_TAG, "loadBitampFromFile inSampleSize" + boptions.inSampleSize);

        return BitmapFactory.decodeFile(path, boptions);
    }

    // Largest power of two not exceeding size / target
    private static int getSampleSize(int size, int target) {
        // Shifting until zero counts the bits of sample, and minus one gives the position of its
        // top bit. For example, 3 (binary 11) gives a count of 2, then 1, so the result is 2. When
        // size is below target, sample is 0 and the result is 0, which BitmapFactory treats as 1.
        int sample = size / target;

        int count = 0;
        while (sample > 0) {
            count++;
            sample = sample >>> 1;
        }

        count--;

        return (int) Math.pow(2, count);
    }

    public static Bitmap createCroppedBitmap(Bitmap bitmap, int x, int y) {
        int dwidth = bitmap.getWidth();
        int dheight = bitmap.getHeight();

        Matrix m = new Matrix();

        float dx = 0, dy = 0;
        float scale;

        // Compares aspect ratios without dividing. A source wider than the box is scaled to match
        // the height and its width is trimmed evenly; otherwise the width is matched. For example,
        // 200x100 into 50x50: 10000 > 5000, scale 0.5, dx -25, cutting 25 pixels from each side.
        if (dwidth * y > x * dheight) {
            scale = (float) y / dheight;
            dx = (x - dwidth * scale) * 0.5f;
        } else {
            scale = (float) x / dwidth;
            dy = (y - dheight * scale) * 0.5f;
        }
        m.setScale(scale, scale);

        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        Bitmap result = Bitmap.createBitmap(x, y, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The input is recycled, so callers must use only the returned bitmap afterward.
        bitmap.recycle();

        return result;
    }
}
