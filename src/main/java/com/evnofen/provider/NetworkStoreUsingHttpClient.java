/*
 * Fetches a URL over HTTP as the network tier of a CacheProvider chain. getFromStorage makes a
 * blocking GET on one pooled client and returns the body only for status 200. The storage methods
 * are empty, so any keeping has to happen in other tiers.
 */
package com.evnofen.provider;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Network tier: GETs the URL and returns the bytes. It keeps nothing, so store, remove and clear
 * do nothing.
 */
public class NetworkStoreUsingHttpClient implements CacheProvider<byte[]> {

    private static final String LOG_TAG = "NetworkStoreUsingHttpClient";

    /**
     * Shared by the image loading threads, hence the pooling connection manager.
     */
    private final DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());

    /**
     * Returns null when the request fails or the answer is not 200.
     */
    public byte[] getFromStorage(String url) {
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            // The entity is read before the status check, which consumes it and releases the
            // connection to the pool even on a non-200 answer.
            byte[] bytes = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
            if (response.getStatusLine().getStatusCode() == 200) {
                return bytes;
            }
            Log.w(LOG_TAG, "Status " + response.getStatusLine().getStatusCode() + " for " + url);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Error fetching " + url, e);
        }
        return null;
    }

    public void store(String url, byte[] bytes) {
    }

    public void remove(String url) {
    }

    public void clear() {
    }
}
