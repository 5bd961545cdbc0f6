/*
 * An immutable holder for one message string, set in the constructor.
 */
package com.evnofen.model;

public class NoResultsItem {
    private String message ;

    public NoResultsItem(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
