/*
 * Six story kinds; the constant names are lower case, so name() and valueOf use those spellings.
 */
package com.evnofen.model;

public enum StoryType {
	highlight, comment, photo, like, user, tagging;
}
