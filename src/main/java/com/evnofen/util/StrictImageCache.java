/*
 * Image cache that keeps at most one pending load per instance: each loadDrawable cancels every
 * other pending task before handing off to ImageCache. Instances are kept one per
 * BitmapDrawableFactory in a static map guarded by the class lock, and cleanup stops the tasks of
 * all of them.
 */
package com.evnofen.util;

import android.content.Context;

import com.evnofen.graphics.drawable.BitmapDrawableFactory;
import com.evnofen.image.callback.ImageCallback;
import com.evnofen.task.ImageTask;

import java.util.HashMap;
import java.util.Map;

public class StrictImageCache extends ImageCache {

    private static final String LOG_PREFIX = StrictImageCache.class.getSimpleName();
    private static final HashMap<BitmapDrawableFactory, StrictImageCache> strictInstances = new HashMap<BitmapDrawableFactory, StrictImageCache>();

    private StrictImageCache(final Context context, final BitmapDrawableFactory defaultBitmapDrawableFactory) {
        super(context, defaultBitmapDrawableFactory);
    }

    public static synchronized StrictImageCache getInstance(final Context context) {
        return getStrictInstance(context, DEFAULT_BITMAP_DEFAULT_FACTORY);
    }

    /**
     * The Context of the first call for a factory is kept; later calls with the same factory
     * return that instance and ignore their context. The factory is a HashMap key, so matching
     * goes through its equals and hashCode.
     */
    public static synchronized StrictImageCache getStrictInstance(final Context context, final BitmapDrawableFactory bitmapDrawableFactory) {
        if (!strictInstances.containsKey(bitmapDrawableFactory)) {
            strictInstances.put(bitmapDrawableFactory, new StrictImageCache(context, bitmapDrawableFactory));
        }
        return strictInstances.get(bitmapDrawableFactory);
    }

    @Override
    public synchronized void loadDrawable(final String imageHttpUrl, final ImageCallback callback) {
        // Cancel every pending image task except the one for this url
        if (!taskMap.isEmpty()) {
            for (Map.Entry<String, ImageTask> s : taskMap.entrySet()) {
                if (!s.getKey().equals(imageHttpUrl)) {
                    s.getValue().cancel(true);
                }
            }
            // The map is cleared whole, so the entry for the requested url is dropped too, without
            // being cancelled, and super.loadDrawable is then called with an empty taskMap.
            taskMap.clear();
        }

        super.loadDrawable(imageHttpUrl, callback);
    }

    /**
     * Stops all running tasks of every strict instance.
     */
    public static synchronized void cleanup() {
        for (Map.Entry<BitmapDrawableFactory, StrictImageCache> entry : strictInstances.entrySet()) {
            entry.getValue().stopAllTasks();
        }
    }
}
