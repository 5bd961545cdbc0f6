/*
 * Holds one shared string constant naming a custom schema.
 */
package com.evnofen.view;

public class Views {

	public static final String EVNOFEN_SCHEMA = "http://schemas.evnofen.com";

}
