package com.google.gps.utils.base;

/**
 * Hook for turning on StrictMode checks only in developer builds.
 */
public interface IStrictMode {
    /**
     * Hook method used to enable StrictMode within a developer build, however,
     * this should be a no-op if called from a release/production build.
     */
    public void enableStrictMode();
}
