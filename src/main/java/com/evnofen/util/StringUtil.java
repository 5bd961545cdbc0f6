/*
 * String helpers: an emptiness test that treats null as empty, a join of any objects by their
 * string values, and a full UTF-8 read of a stream.
 */
package com.evnofen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Joins the parts with the delimiter between them; null parts are written as "null".
     */
    public static String join(Object[] parts, String delimiter) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives an empty string; a null array throws NullPointerException.
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream as UTF-8 text. The stream is left open.
     */
    public static String fromStream(InputStream in) throws IOException {
        // A reader made with a charset name replaces malformed bytes instead of throwing.
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }
        return sb.toString();
    }
}
