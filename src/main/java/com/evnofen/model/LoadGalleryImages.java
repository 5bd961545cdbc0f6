/*
 * Declares an empty class with no fields or methods.
 */
package com.evnofen.model;

public class LoadGalleryImages {
}
