/*
 * Builds the entry modal that offers three ways in: Facebook authorization, registration and
 * sign-in. Facebook authorization runs on the activity's Facebook object. On success it hands the
 * access token and this dialog to NoAccountUtil.authorizeUserWithFBToken. Both error callbacks
 * show the same Facebook error dialog, and cancelling the authorization does nothing. The register
 * and sign-in buttons switch to the matching managed dialog by id, showing the new one before
 * dismissing DIALOG_JOIN_MAIN.
 */
package com.evnofen.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.evnofen.R;
import com.evnofen.activity.EvnofenActivity;
import com.evnofen.util.Constants;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.NoAccountUtil;

public class JoinEvnofenDialog {

	public static Dialog build(final EvnofenActivity activity) {
		final Dialog dialog = new Dialog(activity, R.layout.layout_blank) {
			@Override
			protected void onStart() {
				super.onStart();

			}
		};		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		dialog.setContentView(R.layout.modal_join);
		dialog.setCancelable(true);					

		dialog.findViewById(R.id.join_facebook_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The token is read from the Facebook object inside onComplete, after
				// authorization has finished; the params bundle is not used.
				activity.getFacebookObject().authorize(activity,
						Constants.FACEBOOK_APP_PERMISSIONS,
						new Facebook.DialogListener() {
							public void onComplete(Bundle params) {																
								NoAccountUtil.authorizeUserWithFBToken(activity, dialog, activity.getFacebookObject().getAccessToken());								
							}

							public void onFacebookError(FacebookError e) {
								activity.showDialog(DialogUtil.DIALOG_ERROR_FACEBOOK);
							}

							public void onError(DialogError e) {
								activity.showDialog(DialogUtil.DIALOG_ERROR_FACEBOOK);
							}

							public void onCancel() {
							}
						});
			}

		});

		// register button
		dialog.findViewById(R.id.join_register_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showDialog(DialogUtil.DIALOG_JOIN_REGISTER);
				// dismissDialog throws IllegalArgumentException if no dialog was ever shown under
				// that id, so this modal must have been opened through
				// showDialog(DIALOG_JOIN_MAIN).
				activity.dismissDialog(DialogUtil.DIALOG_JOIN_MAIN);
			}
		});

		// sign in button
		dialog.findViewById(R.id.join_signin_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showDialog(DialogUtil.DIALOG_JOIN_LOGIN);
				activity.dismissDialog(DialogUtil.DIALOG_JOIN_MAIN);
			}
		});
		
		// Backing out dismisses the dim layer and does not reopen any other modal.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {				
				activity.dismissDialog(DialogUtil.DIALOG_DIM_LAYER);				
			}
		});
				
		return dialog;
	}

}
