/*
 * Plain holder of public fields for one summary row: an image, two text lines and three flags.
 */
package com.evnofen.model;

import android.graphics.drawable.Drawable;

public class SummaryRowModel {
	public Drawable drawable;
	public String firstLine;
	public String secondLine;
	public boolean bookmarked;
	public boolean hotspot;
	public boolean checkedIn;
}
