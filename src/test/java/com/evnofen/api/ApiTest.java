/*
 * Tests the API client against a local HTTP server and against the usual test server. answerWith
 * starts a server on a free loopback port that answers every path the same way, and points the
 * app's API host at it. stopRecorder shuts it down after each test. The cache test reads the same
 * user with different strategies around a settings change, to tell cached bodies from fresh ones.
 */
package com.evnofen.api;

import android.app.Activity;
import android.widget.TextView;

import com.evnofen.EvnofenTestCase;
import com.evnofen.R;
import com.evnofen.activity.UniversalSearchActivity;
import com.evnofen.model.ApiResponse;
import com.evnofen.task.OAuthTask;
import com.evnofen.util.HttpMethodType;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiTest extends EvnofenTestCase {
    /**
     * Replaced on each answerWith call. The test that switches answers stops the old server before
     * starting the next.
     */
    private HttpServer recorder;
    /**
     * Written by the server's handler on each request and read by the test after the call returns,
     * so it always holds the most recent request's headers.
     */
    private Headers seen;

    /** Points the app at a server answering every request with this status and body (gzipped when asked), keeping the last request's headers. */
    private void answerWith(final int status, final String body, final boolean gzip) throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the API host is set.
        // Backlog 0 uses the system default.
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", x -> {
            seen = x.getRequestHeaders();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (gzip) {
                x.getResponseHeaders().set("Content-Encoding", "gzip");
                GZIPOutputStream zip = new GZIPOutputStream(out);
                zip.write(body.getBytes("UTF-8"));
                zip.close();
            } else {
                out.write(body.getBytes("UTF-8"));
            }
            // The length sent is the number of bytes actually written, which is the compressed
            // size when gzip is used.
            x.sendResponseHeaders(status, out.size());
            x.getResponseBody().write(out.toByteArray());
            x.close();
        });
        recorder.start();
        // From here on, every API call the app makes goes to this server.
        app.getPreferences().setApiHost("http://localhost:" + recorder.getAddress().getPort());
    }

    @After
    public void stopRecorder() {
        if (recorder != null) {
            // Delay 0 stops the server at once. This runs even when a test fails partway.
            recorder.stop(0);
        }
    }

    /** The token goes with each call but the token request; an error answer reaches the screen; gzip answers are read. */
    @Test
    public void whatTheClientSendsAndReads() throws Exception {
        logIn("alice", "secret");
        answerWith(500, "{\"title\":\"Down\",\"message\":\"Back soon\"}", false);
        Activity search = Robolectric.buildActivity(UniversalSearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.buttonbar_universal_search_edit_text_search_text)).setText("cafe");
        search.findViewById(R.id.buttonbar_universal_search_image_button_search_button).performClick();
        // The 500 answer's message reaches the user as an alert.
        waitFor(false, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Back soon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The search request carried the logged-in token as a Bearer header.
        assertEquals("Bearer " + app.getPreferences().getOauthAccessToken(), seen.getFirst("Authorization"));
        ApiResponse refused = Api.executeApi(app, HttpMethodType.POST, "/api/oauth/token", null, CacheStrategy.IGNORE_CACHE_STRATEGY,
                OAuthTask.NO_AUTH_OPTION_MAP);
        assertEquals(500, refused.getResponseCode());
        // seen now holds the token request's headers. With the no-auth option map they carry no
        // Authorization header.
        assertNull(seen.getFirst("Authorization"));
        recorder.stop(0);
        answerWith(200, "{\"users\":[]}", true);
        // The gzipped answer comes back as the plain body, which shows the client inflates it.
        assertEquals("{\"users\":[]}", Api.executeApi(app, HttpMethodType.GET, "/users", new BasicNameValuePair("q", "x")).getResponseBody());
    }

    /** GET answers are served from the cache by the default strategy, skipped by ignore, and renewed by a hard refresh. */
    @Test
    public void cacheHitAndBypassPerStrategy() throws Exception {
        logIn("alice", "secret");
        // The first read is not a cache hit. The PUT then changes what the server returns for this
        // user.
        ApiResponse old = get(CacheStrategy.DEFAULT_CACHE_STRATEGY);
        assertFalse(old.isCacheHit());
        Api.executeApi(app, HttpMethodType.PUT, "/users/1/settings", new BasicNameValuePair("m_follow_me", "0"));
        ApiResponse cached = get(CacheStrategy.DEFAULT_CACHE_STRATEGY);
        assertTrue(cached.isCacheHit());
        assertEquals(old.getResponseBody(), cached.getResponseBody());
        ApiResponse fresh = get(CacheStrategy.IGNORE_CACHE_STRATEGY);
        assertFalse(fresh.isCacheHit());
        // Ignore goes to the server and sees the change. The default strategy still returns the
        // old cached body.
        assertNotEquals(old.getResponseBody(), fresh.getResponseBody());
        assertEquals(old.getResponseBody(), get(CacheStrategy.DEFAULT_CACHE_STRATEGY).getResponseBody());
        // A hard refresh skips the cache and stores the new body, so the default strategy then
        // returns the fresh one.
        assertFalse(get(CacheStrategy.isHardRefresh(true)).isCacheHit());
        assertEquals(fresh.getResponseBody(), get(CacheStrategy.DEFAULT_CACHE_STRATEGY).getResponseBody());
    }

    private ApiResponse get(CacheStrategy strategy) throws Exception {
        return Api.executeApi(app, HttpMethodType.GET, "/users/1", null, strategy, null);
    }
}
