package com.evnofen.task;

import com.evnofen.EvnofenApp;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.HttpMethodType;

import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Contract between a task and HttpTaskCommon. V is the type produced by processJson and carried on
 * ApiResponse.
 */
public interface HttpTaskInterface<V> {
    //	Actions that are to be called in the UI thread, so these are broken out
    public String getLogTag();
    /**
     * The response code is 999 for a network or parse failure, and json is then null.
     */
    public void handleError(int responseCode, JSONObject json);
    public void handleForbidden(int responseCode, JSONObject json);
    public void handleNotAuthorized(int responseCode, JSONObject json);
    /**
     * Called instead of handleSuccess whenever the response carries a redirect location.
     */
    public void handleRedirect(ApiResponse<V> response);
    public void handleSuccess(ApiResponse<V> response);

    //	Actions that are to be called in the background thread
    public boolean expectsJson();
    /**
     * Called only for 2xx responses and only when expectsJson returns true.
     */
    public V processJson(JSONObject json);
    /**
     * Runs on the background thread after processJson.
     */
    public void processInBackground(ApiResponse<V> response);


    //	These sorts of things are here b/c Java interfaces can't define fields ...
    public EvnofenApp getApp();
    public HttpMethodType getHttpMethodType();
    public String getPath();
    public Map getOptions();
    public NameValuePair[] getPairs();
    public CacheStrategy getCacheStrategy();
}
