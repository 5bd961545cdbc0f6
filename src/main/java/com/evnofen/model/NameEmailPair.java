/*
 * A mutable holder that pairs a name with an email address through public fields.
 */
package com.evnofen.model;

public class NameEmailPair {
    public String name;
    public String email ;

    public NameEmailPair(String name, String email) {
        this.name = name;
        this.email = email;
    }
}
