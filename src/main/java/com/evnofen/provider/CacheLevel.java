package com.evnofen.provider;

public enum CacheLevel {

    // Level One cache with objects stored in memory
    // Cache is cleared when process is terminated
    MEMORY,
    // Level Two cache with objects stored in file storage
    // Persists across process restarts
    FILE,
    // No caching
    NONE;

    /**
     * True when a value at this level belongs in the given tier: MEMORY values go in memory and
     * file, FILE values only in file, NONE in neither.
     */
    public boolean shouldBeCachedIn(CacheLevel level) {
        switch (this) {
        case MEMORY:
            return level == MEMORY || level == FILE;
        case FILE:
            return level == FILE;
        case NONE:
            return false;
        }
        // Only reached if a new constant is added without a case here; such a level is then never
        // cached.
        return false;
    }
}
