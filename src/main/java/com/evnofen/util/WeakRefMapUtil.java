/*
 * Reads objects that a long-keyed map holds through weak references, and folds an absent key and a
 * cleared reference into one null result.
 */
package com.evnofen.util;

import java.lang.ref.WeakReference;
import java.util.Map;

public class WeakRefMapUtil {

    /**
     * Returns null when the key is unknown or the object has already been collected.
     */
    public static Object getItem(Map<Long, WeakReference<Object>> map, long key) {
        WeakReference<Object> reference = map.get(key);
        return reference == null ? null : reference.get();
    }
}
