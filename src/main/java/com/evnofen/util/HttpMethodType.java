package com.evnofen.util;

/**
 * Defines a enumeration for the different kinds of recognized HTTP methods.
 */
public enum HttpMethodType {

    GET,

    POST,

    PUT,

    DELETE,

    /**
     * Used to allow multipart posts.
     */
    MULTIPART_POST,

    /**
     * Uses Evnofen GZIP post format.
     */
    GZIPPED_CUSTOM_POST,

    /**
     * Uses a custom Json post format.
     */
    CUSTOM_JSON_POST
}
