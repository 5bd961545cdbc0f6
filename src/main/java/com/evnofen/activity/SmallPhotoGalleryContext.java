/*
 * Lets a class provide a small Gallery and the view that contains it.
 */
package com.evnofen.activity;

import android.view.View;
import android.widget.Gallery;

public interface SmallPhotoGalleryContext {

	View getGalleryParentView();
	
	Gallery getGallery();
	
}
