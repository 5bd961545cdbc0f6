/*
 * Holds a single path constant, relative and starting with a slash.
 */
package com.evnofen.constants;

public class Urls {

    public static final String USERS_ME = "/users/me";
	
}
