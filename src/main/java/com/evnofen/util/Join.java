/*
 * Gives a varargs entry point to StringUtil.join; e.g. join("/", "a", 1) gives "a/1".
 */
package com.evnofen.util;

/**
 * Same as StringUtil.join, with the delimiter first so the parts can be varargs.
 */
public class Join {

    public static String join(String delimiter, Object... parts) {
        return StringUtil.join(parts, delimiter);
    }
}
