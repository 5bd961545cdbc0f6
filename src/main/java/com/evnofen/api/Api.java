/*
 * Builds, sends and wraps every API request, with an optional cache in front of GETs. executeApi
 * first tries HttpCache under the relative URI. It then picks the request class from
 * HttpMethodType, adds the gzip, user-agent, bearer-token and optional headers, and runs the
 * request on a client made for this call alone. A successful GET body is written back as the
 * strategy says, and the client is shut down whatever the outcome. Per-call flags and values
 * travel in an untyped options map keyed by the constants below.
 */
package com.evnofen.api;

import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.model.ApiResponse;
import com.evnofen.preferences.Preferences;
import com.evnofen.provider.HttpCache;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.UserAgentUtil;
import com.evnofen.util.net.MultipartPostBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends every request of the app to the API host (Preferences.getApiHost) and caches GET bodies
 * in HttpCache as the CacheStrategy says. Any status comes back as an ApiResponse; only a failed
 * connection throws.
 */
public class Api {

    private static final String LOG_TAG = "Api";

    /**
     * The value goes out as the X-Api-Version header, turned into text with String.valueOf.
     */
    private static final String OPTION_OVERRIDE_API_VERSION = "OPTION_OVERRIDE_API_VERSION";
    /**
     * The value must be a java.util.Date; it is cast and sent as an If-Modified-Since header in
     * HTTP date format.
     */
    private static final String OPTION_IF_MODIFIED_SINCE = "OPTION_IF_MODIFIED_SINCE";
    /**
     * Only the key's presence counts: with it, a stored bearer token is left off the request.
     */
    private static final String OPTION_NO_AUTHORIZATION = "OPTION_NO_AUTHORIZATION";
    /**
     * Only the key's presence counts: redirects are then not followed, so a 3xx status comes back
     * as the response.
     */
    private static final String NO_HANDLE_REDIRECTS = "NO_HANDLE_REDIRECTS";
    /**
     * The JSON text of a GZIPPED_CUSTOM_POST, or the JPEG bytes of a MULTIPART_POST.
     */
    private static final String OPTION_CUSTOM_BODY = "OPTION_CUSTOM_BODY";
    /**
     * The value must be an Integer, in milliseconds, used as both the connect and the socket
     * timeout.
     */
    private static final String OPTION_TIMEOUT = "OPTION_TIMEOUT";

    /**
     * Uses the default cache strategy and no options; the pairs become the query of a GET or
     * DELETE or the form body of other methods.
     */
    public static <V> ApiResponse<V> executeApi(EvnofenApp app, HttpMethodType method, String path, NameValuePair... pairs) throws Exception {
        return executeApi(app, method, path, pairs, CacheStrategy.DEFAULT_CACHE_STRATEGY, null);
    }

    /**
     * A cache hit returns a made-up 200 response with no network call. Any other outcome, error
     * statuses included, comes back as an ApiResponse. Only exceptions from connecting or
     * executing escape, and an option value of the wrong type fails with a ClassCastException.
     */
    public static <V> ApiResponse<V> executeApi(EvnofenApp app, HttpMethodType method, String path, NameValuePair[] pairs,
                                                CacheStrategy cacheStrategy, Map options) throws Exception {
        if (options == null) {
            options = Collections.EMPTY_MAP;
        }
        boolean get = method == HttpMethodType.GET;
        // Computed for every method because GET and DELETE also use it as their URL; e.g. path
        // "search" with the pair q="a b" gives "/search?q=a+b".
        String cacheKey = createGetUri(path, pairs).toString();
        if (get && cacheStrategy.readCache) {
            String body = HttpCache.getInstance(app).getValue(cacheKey);
            if (body != null) {
                return new ApiResponse<V>(body, 200, true);
            }
        }

        Preferences preferences = app.getPreferences();
        String host = preferences.getApiHost();
        HttpRequestBase request;
        if (get) {
            request = new HttpGet(host + cacheKey);
        } else if (method == HttpMethodType.DELETE) {
            request = new HttpDelete(host + cacheKey);
        } else {
            // Methods with a body keep the pairs out of the URL; with null pairs only the path is
            // used, along with any query it already has.
            String uri = host + createGetUri(path, null);
            // Every method other than GET, DELETE and PUT goes out as POST, the multipart and
            // gzipped kinds included.
            HttpEntityEnclosingRequestBase post = method == HttpMethodType.PUT ? new HttpPut(uri) : new HttpPost(uri);
            post.setEntity(createEntity(method, pairs, options));
            request = post;
        }

        // Asks the server for gzip; a compressed entity then carries Content-Encoding gzip, which
        // HttpUtil.getUngzippedContent unwraps.
        request.setHeader("Accept-Encoding", "gzip");
        request.setHeader("User-Agent", UserAgentUtil.getUserAgent());
        String token = preferences.getOauthAccessToken();
        if (token != null && !options.containsKey(OPTION_NO_AUTHORIZATION)) {
            request.setHeader("Authorization", "Bearer " + token);
        }
        if (options.containsKey(OPTION_OVERRIDE_API_VERSION)) {
            request.setHeader("X-Api-Version", String.valueOf(options.get(OPTION_OVERRIDE_API_VERSION)));
        }
        Date ifModifiedSince = (Date) options.get(OPTION_IF_MODIFIED_SINCE);
        if (ifModifiedSince != null) {
            request.setHeader("If-Modified-Since", DateUtils.formatDate(ifModifiedSince));
        }

        // A new client for each call; its connection manager is shut down in the finally block, so
        // no connection outlives the call.
        DefaultHttpClient client = new DefaultHttpClient();
        if (options.containsKey(NO_HANDLE_REDIRECTS)) {
            HttpClientParams.setRedirecting(client.getParams(), false);
        } else {
            // also follows redirects of POST, PUT and DELETE
            client.setRedirectStrategy(new LaxRedirectStrategy());
        }
        Integer timeout = (Integer) options.get(OPTION_TIMEOUT);
        if (timeout != null) {
            HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
            HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
        }
        Log.d(LOG_TAG, method + " " + request.getURI());
        try {
            ApiResponse<V> response = new ApiResponse<V>(client.execute(request));
            // Only a successful GET with a body is cached, so an error answer never overwrites a
            // stored one.
            if (get && cacheStrategy.writeCache && response.isSuccess() && response.getResponseBody() != null) {
                HttpCache cache = HttpCache.getInstance(app);
                if (cacheStrategy.replace) {
                    cache.replaceValue(cacheKey, response.getResponseBody(), cacheStrategy.expirationSeconds);
                } else {
                    cache.putValue(cacheKey, response.getResponseBody(), cacheStrategy.expirationSeconds);
                }
            }
            return response;
        } finally {
            // Closes the client's connections, so anything taken from the response stream has to
            // be read before this point.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * The path relative to the API host ("search" gets its leading slash), with the pairs added
     * to the query string it may already carry. Also the HttpCache key of a GET.
     */
    public static URI createGetUri(String path, NameValuePair[] pairs) {
        StringBuilder uri = new StringBuilder();
        if (!path.startsWith("/")) {
            uri.append('/');
        }
        uri.append(path);
        List<NameValuePair> list = nonNullPairs(pairs);
        // Joins with & when the path already has a query, e.g. "a?x=1" with y=2 gives
        // "/a?x=1&y=2"; an empty or all-null array adds nothing.
        if (!list.isEmpty()) {
            uri.append(path.contains("?") ? '&' : '?').append(URLEncodedUtils.format(list, "UTF-8"));
        }
        // The path itself is not encoded, so a character that a URI does not allow makes
        // URI.create throw IllegalArgumentException.
        return URI.create(uri.toString());
    }

    /**
     * Picks the body by method: a multipart image upload, a gzipped JSON text, or a UTF-8 form of
     * the pairs for PUT and plain POST.
     */
    private static HttpEntity createEntity(HttpMethodType method, NameValuePair[] pairs, Map options) throws IOException {
        if (method == HttpMethodType.MULTIPART_POST) {
            StringBuilder preamble = new StringBuilder();
            for (NameValuePair pair : nonNullPairs(pairs)) {
                preamble.append(MultipartPostBody.makeContentSection(pair.getName(), pair.getValue()));
            }
            // Without the option this cast gives null, and image.length then throws a
            // NullPointerException.
            byte[] image = (byte[]) options.get(OPTION_CUSTOM_BODY);
            MultipartPostBody body = new MultipartPostBody(preamble.toString(), "file", "image.jpg", "image/jpeg",
                    new ByteArrayInputStream(image), image.length);
            InputStreamEntity entity = new InputStreamEntity(body.getContent(), body.getContentLength());
            entity.setContentType(body.getContentType());
            return entity;
        } else if (method == HttpMethodType.GZIPPED_CUSTOM_POST) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compresses the whole text in memory; close writes the gzip trailer, so toByteArray
            // has to come after it.
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(((String) options.get(OPTION_CUSTOM_BODY)).getBytes("UTF-8"));
            gzip.close();
            ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
            entity.setContentType("application/json");
            entity.setContentEncoding("gzip");
            return entity;
        }
        return new UrlEncodedFormEntity(nonNullPairs(pairs), "UTF-8");
    }

    /**
     * Drops null entries so callers can pass optional pairs as null; a null array gives an empty
     * list.
     */
    private static List<NameValuePair> nonNullPairs(NameValuePair[] pairs) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                if (pair != null) {
                    list.add(pair);
                }
            }
        }
        return list;
    }
}
