/*
 * Runs one HTTP request as an AsyncTask. The constructors store the request description, and the
 * getters hand it to HttpTaskCommon. doInBackground passes this task to
 * HttpTaskCommon.doBackgroundTask, which executes the call and, on a 2xx reply, runs processJson
 * and processInBackground off the UI thread. onPostExecute then passes the result to
 * HttpTaskCommon.onPostExecute on the UI thread, which picks handleRedirect, handleSuccess,
 * handleNotAuthorized, handleForbidden or handleError. Subclasses must supply processJson and
 * handleSuccess; the other callbacks default to logging or doing nothing.
 */
package com.evnofen.task;

import android.os.AsyncTask;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.HttpMethodType;

import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class HttpTaskMinimal<V> extends AsyncTask<Void, String, ApiResponse<V>> implements HttpTaskInterface<V> {

    private EvnofenApp app;
    private HttpMethodType httpMethodType;
    private String path;
    private NameValuePair[] pairs;
    private CacheStrategy cacheStrategy;
    private Map options;

    /**
     * Each shorter constructor fills in a default and chains down to the six-argument one: GET,
     * then CacheStrategy.DEFAULT_CACHE_STRATEGY, then null options.
     */
    public HttpTaskMinimal(EvnofenApp activityHolder, String path, NameValuePair... params) {
        this(activityHolder, HttpMethodType.GET, path, params);
    }

    public HttpTaskMinimal(EvnofenApp activityHolder, String path, NameValuePair[] params, CacheStrategy cacheStrategy) {
        this(activityHolder, HttpMethodType.GET, path, params, cacheStrategy);
    }

    public HttpTaskMinimal(EvnofenApp activityHolder, HttpMethodType httpMethodType, String path, NameValuePair[] params) {
        this(activityHolder, httpMethodType, path, params, CacheStrategy.DEFAULT_CACHE_STRATEGY);
    }

    public HttpTaskMinimal(EvnofenApp activityHolder, HttpMethodType httpMethodType, String path, NameValuePair[] params, CacheStrategy cacheStrategy) {
        this(activityHolder, httpMethodType, path, params, cacheStrategy, null);
    }

    public HttpTaskMinimal(EvnofenApp activityHolder, HttpMethodType httpMethodType, String path, NameValuePair[] params, CacheStrategy cacheStrategy, Map options) {
        app = activityHolder;
        this.cacheStrategy = cacheStrategy;
        this.httpMethodType = httpMethodType;
        this.path = path;
        pairs = params;
        this.options = options;
    }


    @Override
    protected ApiResponse<V> doInBackground(Void... params) {
        // Returns null once the retries in doBackgroundTask are used up, and onPostExecute then
        // reports that as error code 999.
        return HttpTaskCommon.doBackgroundTask(this);
    }

    @Override
    public EvnofenApp getApp() {
        return app;
    }

    @Override
    public HttpMethodType getHttpMethodType() {
        return httpMethodType;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public NameValuePair[] getPairs() {
        return pairs;
    }

    @Override
    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    @Override
    public Map getOptions() {
        return options;
    }

    @Override
    public boolean expectsJson() {
        // Returning true makes doBackgroundTask call processJson on each 2xx reply and store its
        // result as the processed response.
        return true;
    }

    @Override
    public abstract V processJson(JSONObject json);

    @Override
    protected void onPostExecute(ApiResponse<V> response) {
        super.onPostExecute(response);

        // HttpTaskCommon checks a redirect location before the status code, so a reply that has
        // one goes to handleRedirect even when it is 2xx.
        HttpTaskCommon.onPostExecute(response, this);
    }


    @Override
    public void handleRedirect(ApiResponse response) {
    }

    @Override
    public void handleNotAuthorized(int responseCode, JSONObject response) {
        // 401 and 403 replies fall through to handleError here, so a subclass that overrides only
        // handleError still sees them.
        handleError(responseCode, response);
    }

    @Override
    public void handleError(int responseCode, JSONObject json) {
        Log.d(getLogTag(), String.format("HTTP Error: %s %s", responseCode, json == null ? "null" : json.toString()));
    }

    @Override
    public String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void handleForbidden(int responseCode, JSONObject json) {
        handleError(responseCode, json);
    }

    @Override
    public void processInBackground(ApiResponse<V> response) {
    }

    @Override
    public abstract void handleSuccess(ApiResponse<V> response);


}
