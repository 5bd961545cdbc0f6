/*
 * Contract for a view holder exposing an identity hash and its image view.
 */
package com.evnofen.adapter;

import android.widget.ImageView;

public interface SafeViewHolder {
	public int hashCode();
	public ImageView getImageView();
}
