/*
 * Four constants naming camera image URI and orientation, media image URI and current tab.
 */
package com.evnofen.constants;

public enum BundleKey {
	CAMERA_IMAGE_URI,
	CAMERA_IMAGE_ORIENTATION,
	MEDIA_IMAGE_URI,
	CURRENT_TAB;
}
