/*
 * First step of creating a spot. The user enters a name and an optional description, and Next
 * passes both as extras to PickSpotCategoryActivity. A text watcher keeps Next enabled only while
 * the name is non-empty. When the later step reports RESULT_OK, this screen passes RESULT_OK to
 * its own caller and finishes, so the flow closes together.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.evnofen.R;

public class AddSpotActivity extends EvnofenActivity<AddSpotActivity> {

    /**
     * Sent with the category picker launch; onActivityResult checks only the result code, not this
     * value.
     */
    private static final int PICK_CATEGORY_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_add_spot);

        final EditText spotNameEditText = ((EditText) findViewById(R.id.add_spot_name_edit_text));
        final EditText spotDescriptionEditText = ((EditText) findViewById(R.id.add_spot_description_edit_text));

        spotNameEditText.addTextChangedListener(new Validator());
        findViewById(R.id.add_spot_next_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddSpotActivity.this, PickSpotCategoryActivity.class);
                intent.putExtra("SPOT_NAME", spotNameEditText.getText().toString());
                intent.putExtra("SPOT_DESCRIPTION", spotDescriptionEditText.getText().toString());

                startActivityForResult(intent, PICK_CATEGORY_REQUEST_CODE);
            }
        });

        // Initial check, so Next starts disabled while the name is empty.
        validate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result leaves this screen open, so the user can edit and try again.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private class Validator implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Only the name is required; the description may be left empty.
     */
    private void validate() {
        EditText spotNameEditText = ((EditText) findViewById(R.id.add_spot_name_edit_text));
        if (spotNameEditText.getText().length() > 0) {
            findViewById(R.id.add_spot_next_button).setEnabled(true);
        } else {
            findViewById(R.id.add_spot_next_button).setEnabled(false);
        }
    }
}
