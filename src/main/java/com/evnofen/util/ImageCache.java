/*
 * Loads images by url for callbacks, keeping one instance per BitmapDrawableFactory. loadDrawable
 * first serves a bitmap still held in the in-memory soft-reference cache; otherwise it attaches
 * the callback to the running ImageTask for that url or starts a new one. Tasks beyond the
 * concurrency limit wait in a queue, and each removal from taskMap pops the most recently queued
 * task and starts it. loadBytes reads from a file-level L2Cache shared by all instances, and
 * createBitmap decodes bytes with the instance's factory and fills the memory cache. After
 * construction, queue and taskMap are read and changed only inside methods synchronized on the
 * instance.
 */
package com.evnofen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.evnofen.graphics.drawable.BitmapDrawableFactory;
import com.evnofen.graphics.drawable.DefaultBitmapDrawableFactory;
import com.evnofen.image.callback.ImageCallback;
import com.evnofen.provider.CacheLevel;
import com.evnofen.provider.L2Cache;
import com.evnofen.task.ImageTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.concurrent.RejectedExecutionException;

public class ImageCache {

    private static final String LOG_TAG = "ImageCache";
    private static final int MAX_QUEUE_SIZE = 50;
    //When QUEUE is MAX_QUEUE_SIZE, clean up the queue and get rid of the last QUEUE_CLEANUP_SIZE added items
    private static final int QUEUE_CLEANUP_SIZE = 10;

    /**
     * One ImageCache per factory, keyed by the factory object itself, so getInstance with the same
     * factory returns the same cache each time.
     */
    private static final HashMap<BitmapDrawableFactory, ImageCache> instances = new HashMap<BitmapDrawableFactory, ImageCache>();
    private static final int MAX_CONCURRENT_FETCHING_TASKS = 10;
    /**
     * Static and built only by the first constructed instance, from that context's cache
     * directory; every later instance shares it.
     */
    private static L2Cache l2Cache;

    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
     * entry stays in the map with a null referent.
     */
    private HashMap<String, SoftReference<Bitmap>> cache = null;

    /**
     * Holds only tasks that have been started, keyed by url; queued tasks stay in queue until
     * popped.
     */
    protected ObservedMap<String, ImageTask> taskMap = new ObservedMap<String, ImageTask>();
    private LinkedList<ImageTask> queue = new SizedLinkedList<ImageTask>(MAX_QUEUE_SIZE, QUEUE_CLEANUP_SIZE);

    protected static final BitmapDrawableFactory DEFAULT_BITMAP_DEFAULT_FACTORY = DefaultBitmapDrawableFactory.getInstance();

    private final BitmapDrawableFactory bitmapDrawableFactory;

    protected ImageCache(Context context, final BitmapDrawableFactory bitmapDrawableFactory) {
        this.bitmapDrawableFactory = bitmapDrawableFactory;
        cache = new HashMap<String, SoftReference<Bitmap>>();
        if (l2Cache == null) {
            l2Cache = new L2Cache(context.getCacheDir());
        }

        //Will grab the next url in the queue when a task for an individual url is finished/removed
        this.taskMap.setItemRemovedListener(new ObservedMap.ItemRemovedListener() {
            public void removed() {
                popQueueAndStart();
            }
        });
    }

    /**
     * Takes from the tail, so the most recently queued request starts first: with tasks queued for
     * urls A then B, B starts before A.
     */
    private synchronized void popQueueAndStart() {
        if (!queue.isEmpty()) {
            ImageTask task = queue.removeLast();
            startOrQueTask(task.getUrl(), task);
        }
    }

    public static synchronized ImageCache getInstance(Context context) {
        return getInstance(context, DEFAULT_BITMAP_DEFAULT_FACTORY);
    }

    /**
     * The context is used only when no instance exists yet for this factory.
     */
    public static synchronized ImageCache getInstance(Context context, final BitmapDrawableFactory bitmapDrawableFactory) {
        if (!instances.containsKey(bitmapDrawableFactory)) {
            instances.put(bitmapDrawableFactory, new ImageCache(context, bitmapDrawableFactory));
        }

        return instances.get(bitmapDrawableFactory);
    }

    /**
     * Refusing to clone keeps the one-instance-per-factory rule.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public synchronized void loadDrawable(String url, ImageCallback imageCallback) {

        // A hit whose soft reference was cleared, or whose decode stored null, gives a null
        // bitmap, so control falls through to fetching again.
        if (cache.containsKey(url)) {
            Bitmap bitmap = cache.get(url).get();
            if (wasImageSet(bitmap, imageCallback))
                return;
        }
        if (taskMap.containsKey(url)) {
            //image task is already running for this url, so attach the new callback to it.
            ImageTask imageTask = taskMap.get(url);
            imageTask.addCallback(imageCallback);
        } else {
            ImageTask imageTask = new ImageTask(this, url);
            imageTask.addCallback(imageCallback);
            startOrQueTask(url, imageTask);
        }
    }

    private synchronized void startOrQueTask(String url, ImageTask imageTask) {
        // The check is strictly greater, so with 10 tasks in the map a new one still starts as the
        // eleventh; only once 11 are in the map is the next one queued.
        if (taskMap.size() > MAX_CONCURRENT_FETCHING_TASKS) {
            //Queue this task, waiting for the next space to open up
            queue.add(imageTask);
        }  else {
            //thread pool might be full because something else has taken some of the remaining threads
            try {
                // Put before execute; if the pool rejects the task it is taken out again, so a
                // later request for that url starts a new one.
                taskMap.put(url, imageTask);
                imageTask.execute();
            } catch (RejectedExecutionException e) {
                Log.e(LOG_TAG, "Rejected executed because thread pool size is maxed");
                taskMapRemoveUrl(url);
            }
        }
    }

    private synchronized void taskMapRemoveUrl(String url) {
        taskMap.remove(url);
    }

    /**
     * Removing the url triggers the listener set in the constructor, which may start a queued task
     * in the freed slot.
     */
    public synchronized void cancelDrawable(String url) {
        if (taskMap.containsKey(url)) {
            taskMap.get(url).cancel(true);
            taskMap.remove(url);
        }
    }

    /**
     * Any exception from the L2 cache yields an empty array instead, which createBitmap treats as
     * no image.
     */
    public byte[] loadBytes(String url) {
        byte[] bytes = new byte[0];
        try {
            bytes = l2Cache.getFromCache(url, CacheLevel.FILE);
        } catch (Exception e) {
            Log.e(LOG_TAG, "could not get image from " + url + " " + e.toString());
        }
        return bytes;
    }

    /**
     * Null or empty bytes skip decoding and return null without touching the memory cache;
     * otherwise the decode result, even null, is cached under url, replacing any earlier entry.
     */
    public Bitmap createBitmap(String url, byte[] bytes) {
        Bitmap bitmap = null;
        try {
            if (bytes != null && bytes.length > 0) {
                InputStream inputStream = new ByteArrayInputStream(bytes);
                bitmap = bitmapDrawableFactory.decodeStream(inputStream);
                cache.put(url, new SoftReference<Bitmap>(bitmap));

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "could not create bitmap from " + url + " " + e.toString());
        }

        return bitmap;
    }

    /**
     * Returns true whenever the bitmap is non-null, even with a null callback, so loadDrawable
     * stops without fetching.
     */
    private boolean wasImageSet(Bitmap bitmap, ImageCallback imageCallback) {
        boolean wasImageSet = false;
        if (bitmap != null) {
            if (imageCallback != null) {
                imageCallback.setDrawable(bitmap);
            }
            wasImageSet = true;
        }
        return wasImageSet;
    }

    /**
     * Only stops tasks; instances and their memory caches stay registered, so getInstance still
     * returns the same objects afterwards.
     */
    public synchronized static void cleanup() {
        Iterator<Entry<BitmapDrawableFactory, ImageCache>> iter = instances.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<BitmapDrawableFactory, ImageCache> entry = iter.next();
            ImageCache cache = entry.getValue();
            cache.stopAllTasks();
        }
    }

    /**
     * The queue is cleared first so that popQueueAndStart, if a removal triggers it, finds nothing
     * left to start.
     */
    protected synchronized void stopAllTasks() {
        queue.clear();
        Iterator<Entry<String, ImageTask>> iter = taskMap.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, ImageTask> entry = iter.next();
            ImageTask imageTask = entry.getValue();
            imageTask.cancel(true);
        }
        taskMap.clear();
    }

    /**
     * Unlike cancelDrawable, this forgets the task without cancelling it; the removal still lets
     * the next queued task start.
     */
    public synchronized void removeTask(String url) {
        taskMap.remove(url);
    }
}
