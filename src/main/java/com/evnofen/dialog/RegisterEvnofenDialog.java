/*
 * Builds the account registration modal with username, password, first name, last name and email
 * fields. A single ValidateTextWatcher is attached to all five fields and reruns validate on every
 * change. validate also runs once at the end of build, so the register button starts disabled
 * while fields are empty. Register disables its own button, hides the keyboard for each field and
 * passes the trimmed values, with this dialog, to NoAccountUtil.registerUser. The login-page
 * button switches to the login dialog, and cancelling returns to the join modal.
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

public class RegisterEvnofenDialog {

	public static Dialog build(final EvnofenActivity activity) {

		final Dialog dialog = new Dialog(activity, R.layout.layout_blank);

		dialog.setContentView(R.layout.modal_registration);

		dialog.setCancelable(true);

		// login page button does this
		dialog.findViewById(R.id.login_layout_button_login_page)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.dismissDialog(DialogUtil.DIALOG_JOIN_REGISTER);
						activity.showDialog(DialogUtil.DIALOG_JOIN_LOGIN);						
					}
				});

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

		final EditText usernameEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_username);
		final EditText passwordEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_password);
		final EditText firstnameEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_first_name);
		final EditText lastnameEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_last_name);
		final EditText emailEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_email);

		// One watcher instance is shared; it ignores which field changed because validate rereads
		// all five fields from the dialog.
		final ValidateTextWatcher textWatcher = new ValidateTextWatcher(dialog);
		usernameEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		firstnameEditText.addTextChangedListener(textWatcher);
		lastnameEditText.addTextChangedListener(textWatcher);
		emailEditText.addTextChangedListener(textWatcher);

		dialog.findViewById(R.id.register_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The button is disabled first so repeated taps do not start more than one
						// registration. In this file only validate enables it again, and that runs
						// on the next text change.
						v.setEnabled(false);
						// Dismiss software keyboards
						ViewUtils.dismissSoftkeyboard(usernameEditText);
						ViewUtils.dismissSoftkeyboard(passwordEditText);
						ViewUtils.dismissSoftkeyboard(firstnameEditText);
						ViewUtils.dismissSoftkeyboard(lastnameEditText);
						ViewUtils.dismissSoftkeyboard(emailEditText);
						
						// Trimming happens only here, so a field holding only spaces passes
						// validate and arrives as an empty string. The argument order is username,
						// password, first name, last name, email.
						NoAccountUtil.registerUser(activity,dialog, usernameEditText.getText().toString().trim(), passwordEditText
								.getText().toString().trim(), firstnameEditText
								.getText().toString().trim(), lastnameEditText
								.getText().toString().trim(), emailEditText
								.getText().toString().trim());
					}

				});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling goes back to the join modal; the login-page switch uses
				// dismissDialog, which does not trigger this listener.
				activity.showDialog(DialogUtil.DIALOG_JOIN_MAIN);    			
			}
		});

		validate(dialog);

		return dialog;
	}

	/**
	 * Enables the register button only when all input fields are populated.
	 */
	private static void validate(Dialog dialog) {
		EditText usernameEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_username);
		EditText passwordEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_password);
		EditText firstNameEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_first_name);
		EditText lastNameEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_last_name);
		EditText emailEditText = (EditText) dialog
				.findViewById(R.id.registration_edittext_email);

		// Every field needs at least one character: for example, four filled fields and an empty
		// email keep the button disabled.
		if (usernameEditText.getText().length() > 0
				&& passwordEditText.getText().length() > 0
				&& firstNameEditText.getText().length() > 0
				&& lastNameEditText.getText().length() > 0
				&& emailEditText.getText().length() > 0) {
			dialog.findViewById(R.id.register_button).setEnabled(true);
		} else {
			dialog.findViewById(R.id.register_button).setEnabled(false);
		}
	}

	private static class ValidateTextWatcher implements TextWatcher {

		Dialog dialog;

		public ValidateTextWatcher(Dialog dialog) {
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
