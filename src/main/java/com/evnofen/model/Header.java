/*
 * Serializable holder for one message string, set at construction.
 */
package com.evnofen.model;

import java.io.Serializable;

public class Header implements Serializable {

    private String message;

    public Header(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
