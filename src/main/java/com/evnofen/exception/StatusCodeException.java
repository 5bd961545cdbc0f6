/*
 * Checked exception that carries an HTTP status code, which is kept for getStatusCode and also put
 * into the message.
 */
package com.evnofen.exception;

public class StatusCodeException extends Exception {
    private final int statusCode;

    public StatusCodeException(int statusCode) {
        super("Http Status Code Exception: " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
