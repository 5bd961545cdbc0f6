/*
 * Loads one image URL through an ImageCache on a background thread, builds a Bitmap and hands it
 * to every registered callback on the UI thread. Callbacks can be added or removed while the task
 * runs, so the set is guarded by this object's lock. Before loading the bytes, and again before
 * decoding them, the task stops if it was cancelled or no callback is still valid. Equality is
 * based on cache and URL, so two tasks for the same image compare equal.
 */
package com.evnofen.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evnofen.image.callback.ImageCallback;
import com.evnofen.util.ImageCache;

import java.util.HashSet;

public class ImageTask extends AsyncTask<Void, Void, Bitmap> {

    private static final String LOG_TAG = "ImageTask";
    HashSet<ImageCallback> imageCallbacks = new HashSet<ImageCallback>();
    private final ImageCache imageCache;
    private String url;

    public ImageTask(final ImageCache imageCache, final String url) {
        this.imageCache = imageCache;
        this.url = url;
    }

    public synchronized void addCallback(final ImageCallback callback) {
        imageCallbacks.add(callback);
    }
    public synchronized void removeCallback(final ImageCallback callback) {
        imageCallbacks.remove(callback);
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        // A null cache or URL, a cancel, or no valid callback returns null before any bytes are
        // read.
        if (imageCache != null && url != null &&
                !isCancelled() && areCallbacksStillValid()) {
            byte[] imageBytes = imageCache.loadBytes(url);
            // These checks are repeated because loadBytes can take a while. Null or zero-length
            // bytes also give null.
            if (!isCancelled() && imageBytes != null &&
                    imageBytes.length > 0 && areCallbacksStillValid()) {
                return imageCache.createBitmap(url, imageBytes);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        if (!isCancelled()) {
            for (ImageCallback imageCallback : imageCallbacks) {
                // A null bitmap reaches no callback.
                if (imageCallback != null && bitmap != null) {
                    imageCallback.setDrawable(bitmap);
                }
            }
        }

        // This runs even when the bitmap is null or the cancel flag is set, so the cache drops its
        // entry for this URL.
        imageCache.removeTask(url);
    }

    /**
     * Returns true at the first non-null callback that reports itself valid. An empty set gives
     * false, so a task with no callbacks never loads anything.
     */
    private synchronized boolean areCallbacksStillValid() {
        boolean result = false;
        for (ImageCallback imageCallback : imageCallbacks) {
            if (imageCallback != null && imageCallback.isCallbackStillValid()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageTask)) return false;

        final ImageTask imageTask = (ImageTask) o;

        if (imageCache != null ? !imageCache.equals(imageTask.imageCache) : imageTask.imageCache != null)
            return false;
        if (url != null ? !url.equals(imageTask.url) : imageTask.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (imageCache != null ? imageCache.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
