/*
 * Builds the username and password sign-in modal for an EvnofenActivity. One Validator watches
 * both fields and calls validate on each change, so the login button stays enabled only while both
 * fields are non-empty. validate also runs once at build, so the button starts in the right state.
 * Login trims both values and passes them, with this dialog, to
 * NoAccountUtil.authorizeUserWithCredentials. Sign-up switches to the registration dialog, and
 * cancelling reopens the join modal.
 */
package com.evnofen.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evnofen.R;
import com.evnofen.activity.EvnofenActivity;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.NoAccountUtil;
import com.evnofen.util.ViewUtils;

public class LoginEvnofenDialog {

	public static Dialog build(final EvnofenActivity activity) {
		final Dialog dialog = new Dialog(activity, R.layout.layout_blank);
		dialog.setContentView(R.layout.modal_login);
		dialog.setCancelable(true);

		final EditText usernameEditText = (EditText) dialog
				.findViewById(R.id.login_edittext_username);
		final EditText passwordEditText = (EditText) dialog
				.findViewById(R.id.login_edittext_password);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

		dialog.findViewById(R.id.login_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ViewUtils.dismissSoftkeyboard(usernameEditText);
						ViewUtils.dismissSoftkeyboard(passwordEditText);
						
						// Values are trimmed only here, not in validate, so a username of only
						// spaces enables the button yet is sent as an empty string.
						NoAccountUtil.authorizeUserWithCredentials(activity,
								dialog, usernameEditText.getText().toString()
										.trim(), passwordEditText.getText()
										.toString().trim());
					}

				});

		// sign up button does this
		dialog.findViewById(R.id.login_layout_button_sign_up)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Here the login dialog is dismissed before registration is shown, the
						// reverse of the order the join modal uses.
						activity.dismissDialog(DialogUtil.DIALOG_JOIN_LOGIN);
						activity.showDialog(DialogUtil.DIALOG_JOIN_REGISTER);
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Back or an outside tap cancels the dialog, which leads to the join modal instead
				// of closing the flow. dismissDialog does not fire this listener, so the sign-up
				// switch does not reopen the join modal.
				activity.showDialog(DialogUtil.DIALOG_JOIN_MAIN);				
			}
		});

		final LoginEvnofenDialog.Validator watcher = new LoginEvnofenDialog.Validator(
				dialog);
		usernameEditText.addTextChangedListener(watcher);
		passwordEditText.addTextChangedListener(watcher);
		validate(dialog);

		return dialog;
	}

	private static void validate(Dialog dialog) {
		final EditText usernameEditText = (EditText) dialog
				.findViewById(R.id.login_edittext_username);
		final EditText passwordEditText = (EditText) dialog
				.findViewById(R.id.login_edittext_password);

		if (usernameEditText.getText().length() > 0
				&& passwordEditText.getText().length() > 0) {
			dialog.findViewById(R.id.login_button).setEnabled(true);
		} else {
			dialog.findViewById(R.id.login_button).setEnabled(false);
		}
	}

	private static class Validator implements TextWatcher {

		Dialog dialog;

		public Validator(Dialog dialog) {
			this.dialog = dialog;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			validate(dialog);
		}

		public void afterTextChanged(Editable s) {

		}
	}
}
