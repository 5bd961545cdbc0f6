/*
 * Storage contract keyed by URL: store, remove, fetch a value, and clear everything.
 */
package com.evnofen.provider;

public interface CacheProvider<T> {

    void store(String url, T t);
    void remove(String url);

    T getFromStorage(String url);

    void clear();

}
