/*
 * Draws a checkbox as two separate views, a checked one and an unchecked one, and shows only one
 * of them at a time. A whole row can then act on whichever of the two is visible.
 */
package com.evnofen.view;

import android.view.View;

public class CheckboxViewUtil {

	/**
	 * Passes a row click on to the visible box's own click handling. If neither box is VISIBLE,
	 * the click does nothing.
	 */
	public static void setRowClickListener(View rowView, final View checkboxChecked, final View checkboxUnchecked) {
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkboxChecked.getVisibility() == View.VISIBLE) {
					checkboxChecked.performClick();
				} else if (checkboxUnchecked.getVisibility() == View.VISIBLE) {
					checkboxUnchecked.performClick();
				}
			}
		});
	}

	public static void setCheckboxState(View checked, View unchecked, boolean clickable, boolean isChecked) {
		if (isChecked) {
			showCheckedBox(checked, unchecked, clickable);
		} else {
			showUncheckedBox(checked, unchecked, clickable);
		}
	}

	public static void showCheckedBox(View checked, View unchecked, boolean clickable) {
		checked.setVisibility(View.VISIBLE);
		unchecked.setVisibility(View.GONE);
		// Only the shown view's enabled flag is set; the hidden one keeps whatever value it had.
		checked.setEnabled(clickable);
	}

	public static void showUncheckedBox(View checked, View unchecked, boolean clickable) {
		checked.setVisibility(View.GONE);
		unchecked.setVisibility(View.VISIBLE);
		unchecked.setEnabled(clickable);
	}
}
