/*
 * Builds the modal for naming and describing a new list on a SpotActivity. A watcher on the name
 * field reruns validate on every edit, so the confirm button is enabled only while the name is
 * non-empty. Confirming reads both fields, hides the keyboard, dismisses the dialog and then runs
 * a CreateListTask with the entered name and description. The description may be left empty.
 */
package com.evnofen.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evnofen.R;
import com.evnofen.activity.SpotActivity;
import com.evnofen.task.CreateListTask;
import com.evnofen.util.ViewUtils;

public class CreateListDialog {

	public static Dialog build(final SpotActivity activity) {
		final Dialog dialog = new Dialog(activity, R.layout.layout_blank);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(activity.getResources().getColor(R.color.modal_background_color)));
		dialog.setContentView(R.layout.modal_create_list);
		dialog.setCancelable(true);

		// Finish
		dialog.findViewById(R.id.modal_create_list_edit_button_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Name and description are passed untrimmed, so a name of a single space
						// counts as non-empty and is sent exactly as typed.
						final String name = ((EditText) dialog.findViewById(R.id.modal_create_list_edit_text_name)).getText().toString();
						final String description = ((EditText) dialog.findViewById(R.id.modal_create_list_edit_text_description)).getText().toString();

						ViewUtils.dismissSoftkeyboard(dialog.findViewById(R.id.modal_create_list_edit_text_description));
						
						dialog.dismiss();

						new CreateListTask(activity, name, description)
								.execute();
					}
				});

		// Validation
		((EditText) dialog.findViewById(R.id.modal_create_list_edit_text_name))
				.addTextChangedListener(new Validator(dialog));
		// Runs once after wiring so the confirm button's starting state matches the name field
		// before any edit is made.
		validate(dialog);

		return dialog;
	}

	private static void validate(Dialog dialog) {
		final EditText comment = (EditText) dialog
				.findViewById(R.id.modal_create_list_edit_text_name);

		// Only the name field gates confirm: for example, an empty name with a filled description
		// leaves the button disabled.
		if (comment.getText().length() > 0)
			dialog.findViewById(R.id.modal_create_list_edit_button_confirm)
					.setEnabled(true);
		else
			dialog.findViewById(R.id.modal_create_list_edit_button_confirm)
					.setEnabled(false);

	}

	private static class Validator implements TextWatcher {

		private final Dialog dialog;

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
