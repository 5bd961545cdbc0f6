/*
 * Wraps an HTTP status code and body, either read from an Apache HttpResponse or passed in
 * directly, including a variant marked as a cache hit. The body is parsed as JSON on demand.
 * Callers attach a typed result with setProcessedResponse after processing the body. Status
 * helpers classify the code, and the redirect location is captured only by the HttpResponse
 * constructor.
 */
package com.evnofen.model;

import android.util.Log;

import com.evnofen.util.HttpUtil;
import com.evnofen.util.StringUtil;

import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse<T> {
    public static final String LOG_TOG = "ApiResponse";
    private T processedResponse;

    public boolean isCacheHit() {
        return cacheHit;
    }

    private String responseBody = null;
    private final int responseCode;
    private JSONObject responseJson;
    private HttpResponse response;
    private String redirectLocation = null;

    private boolean cacheHit = false;

    public ApiResponse(final String body, final int responseCode) {
        this.responseCode = responseCode;
        this.responseBody = body;
        cacheHit = false;
    }

    /**
     * Creates an ApiResponse object for a cache response
     */
    public ApiResponse(final String body, final int responseCode, boolean fromCache) {
        this.responseCode = responseCode;
        this.responseBody = body;
        cacheHit = true;
    }


    /**
     * The entity content is un-gzipped through HttpUtil, read fully into a string, and then
     * consumed. Without an entity, responseBody stays null. For 301, 302 and 307 the first
     * Location header value is stored.
     */
    public ApiResponse(final HttpResponse response) throws IOException {
        this.response = response;


        responseCode = response.getStatusLine().getStatusCode();

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            responseBody = StringUtil.fromStream(HttpUtil.getUngzippedContent(entity));
            entity.consumeContent();
        }
        if (isRedirect()) {
            redirectLocation = response.getFirstHeader("Location").getValue();
        }
    }

    public T getProcessedResponse() {
        return processedResponse;
    }

    public void setProcessedResponse(T proccessedResponse) {
        this.processedResponse = proccessedResponse;
    }

    public String getResponseBody() {
        return responseBody;
    }


    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Any 2xx code counts, so 204 is a success and 304 is not.
     */
    public boolean isSuccess() {
        return getResponseCode() >= 200 && getResponseCode() < 300;
    }

    /**
     * Only 301, 302 and 307 are treated as redirects here.
     */
    public boolean isRedirect() {
        return responseCode == 301 || responseCode == 307 || responseCode == 302;
    }
    public boolean isNotModified() {
        return responseCode == 304;
    }


    public boolean isConflict() {
        return responseCode == 409;
    }

    /**
     * Parses the body anew on each call without caching it. A body that is not a JSON object gives
     * false instead of an exception.
     */
    public boolean hasErrorMessage() {
        JSONObject json = getJsonResponse();
        return (json != null && json.has("message"));
    }

    /**
     * Swallows the parse error and returns null. Unlike prepareJson, it does not store the parsed
     * object in responseJson.
     */
    private JSONObject getJsonResponse() {
        JSONObject result = null;
        try {
            result = parseJson();

        } catch (JSONException e) {
        }

        return result;
    }


    /**
     * The first successful parse is cached, so later calls return the same JSONObject. A failed
     * parse throws and leaves the cache empty, so the next call parses again.
     */
    public JSONObject getResponseJson() throws JSONException {
        prepareJson();
        return responseJson;
    }


    private void prepareJson() throws JSONException {
        if (responseJson == null) {
            responseJson = parseJson();
        }
    }

    /**
     * Logs the raw body at debug level before rethrowing, so malformed responses can be inspected.
     */
    private JSONObject parseJson() throws JSONException {
        try {
            return new JSONObject(getResponseBody());
        } catch (JSONException e) {
            Log.d(LOG_TOG, "Error parsing JSON with body: " + getResponseBody());
            throw e;
        }
    }

    public String getRedirectLocation() {
        return redirectLocation;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "responseBody='" + responseBody + '\'' +
                ", responseCode=" + responseCode +
                ", response=" + response +
                '}';
    }

    /**
     * Returns the Last-Modified header as epoch milliseconds using the Date(String) parser, or 0
     * when the header is absent or empty. An unparseable value makes that constructor throw
     * IllegalArgumentException.
     */
    public long getResponseDateTime() {

    if(response.containsHeader("Last-Modified")) {
            final Header lastModHeader = response.getFirstHeader("Last-Modified");
            final String lastModValue = lastModHeader.getValue();
            if(lastModValue != null && lastModValue.length() > 0) {

                Date dt = new Date(lastModValue);
                return dt.getTime();
            }
        }



        return 0L;
    }


}
