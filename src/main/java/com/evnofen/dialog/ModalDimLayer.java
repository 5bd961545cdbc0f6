/*
 * Builds a bare dialog with no content view, only a window background in the modal background
 * colour, so it shows as a plain tinted layer.
 */
package com.evnofen.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;

import com.evnofen.R;
import com.evnofen.activity.EvnofenActivity;

public class ModalDimLayer {

	public static Dialog build(final EvnofenActivity activity) {
		final Dialog dialog = new Dialog(activity, R.layout.layout_blank);		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.modal_background_color)));
		return dialog;
	}

}
