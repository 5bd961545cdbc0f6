/*
 * Holds helpers for HTTP bodies and URLs: one wraps gzip-encoded entity content in a decompressing
 * stream, the other makes sure a URL carries a scheme.
 */
package com.evnofen.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpUtil {

    /**
     * Returns the entity's content, unzipped when its Content-Encoding is gzip.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // A substring test, so "x-gzip" also matches; a null content stream is returned as null.
        if (content != null && encoding != null && encoding.getValue().contains("gzip")) {
            content = new GZIPInputStream(content);
        }
        return content;
    }

    public static String preendHttpIfMissing(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }
}
