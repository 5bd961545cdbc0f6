/*
 * Holds fixed sets of four flags that Api.executeApi reads directly. Strategies are built only
 * here, and callers choose one by constant or through the isHardRefresh helpers.
 */
package com.evnofen.api;

import com.evnofen.provider.HttpCache;

/**
 * How Api uses HttpCache for a GET: whether a fresh cached body is served, and whether a 2xx body
 * is stored (put keeps an existing entry, replace overwrites it) and for how long.
 */
public class CacheStrategy {

    /**
     * One day in seconds: 24 * 60 * 60 = 86400.
     */
    private static final int LONG_EXPIRATION_SECONDS = 24 * 60 * 60;

    public static final CacheStrategy DEFAULT_CACHE_STRATEGY = new CacheStrategy(true, true, false, HttpCache.DEFAULT_EXPIRATION_SECONDS);
    /**
     * Neither reads nor writes, so its zero expiration is never used.
     */
    public static final CacheStrategy IGNORE_CACHE_STRATEGY = new CacheStrategy(false, false, false, 0);
    public static final CacheStrategy LONG_CACHE_STRATEGY = new CacheStrategy(true, true, false, LONG_EXPIRATION_SECONDS);
    /**
     * Writes without reading, replacing any stored body, and keeps it for a day.
     */
    public static final CacheStrategy LONG_REPLACE_CACHE_STRATEGY = new CacheStrategy(false, true, true, LONG_EXPIRATION_SECONDS);
    /**
     * Skips the cached body but stores the fresh one, so later default reads see it.
     */
    private static final CacheStrategy HARD_REFRESH_CACHE_STRATEGY = new CacheStrategy(false, true, true, HttpCache.DEFAULT_EXPIRATION_SECONDS);

    /**
     * Package-private so Api reads them without getters.
     */
    final boolean readCache;
    final boolean writeCache;
    final boolean replace;
    final int expirationSeconds;

    private CacheStrategy(boolean readCache, boolean writeCache, boolean replace, int expirationSeconds) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.replace = replace;
        this.expirationSeconds = expirationSeconds;
    }

    /**
     * true forces the network and refreshes the default-length entry; false uses the cache as
     * usual.
     */
    public static CacheStrategy isHardRefresh(boolean hardRefresh) {
        return hardRefresh ? HARD_REFRESH_CACHE_STRATEGY : DEFAULT_CACHE_STRATEGY;
    }

    /**
     * Makes the same choice with day-long entries.
     */
    public static CacheStrategy isHardRefreshLongReplace(boolean hardRefresh) {
        return hardRefresh ? LONG_REPLACE_CACHE_STRATEGY : LONG_CACHE_STRATEGY;
    }
}
