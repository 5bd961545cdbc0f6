/*
 * Declares an empty utility class with no fields or methods.
 */
package com.evnofen.util;

public class ImageUtil {
}
