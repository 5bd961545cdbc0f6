/*
 * Declares a single lookup of a value by URL and cache level.
 */
package com.evnofen.provider;

public interface Cache<T> {

    T getFromCache(String url, final CacheLevel level);

}
