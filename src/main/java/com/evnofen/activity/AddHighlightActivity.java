/*
 * Lets the user post a comment about a spot, optionally tagged with a highlight type, and hands
 * the created highlight back to the caller. onCreate looks up the spot through a weak-reference
 * map key and closes if it is gone, then wires the post button, the keyboard Done action and a
 * text watcher to validation and AddHighlightTask. Picking a type opens PickHighlightTypeActivity.
 * The chosen type comes back through onActivityResult, is kept in highlightType, rebound into the
 * views and saved across recreation. The task shows a progress dialog around the POST and, on
 * success, sets RESULT_OK with the highlight and finishes.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.evnofen.R;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Highlight;
import com.evnofen.model.HighlightType;
import com.evnofen.model.Spot;
import com.evnofen.task.HttpTask;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ImageViewSafeImageCallback;
import com.evnofen.util.ViewUtils;
import com.evnofen.util.WeakRefMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddHighlightActivity extends EvnofenActivity<AddHighlightActivity> {

    /**
     * Request code that onActivityResult matches to recognise the type picker's answer.
     */
    public static final int PICK_HIGHLIGHT_REQUEST_CODE = 1;
    /**
     * Bundle key under which the selected highlight type survives activity recreation.
     */
    public static final String BUNDLE_KEY_HIGHLIGHT_TYPE = "BUNDLE_KEY_HIGHLIGHT_TYPE";

    /**
     * Target of the post, set only from the reference map in onCreate; the screen finishes if it
     * stays null.
     */
    private Spot spot;
    /**
     * Optional: null means the comment is posted without a type, and the "comment as highlight"
     * button is shown instead of the type button.
     */
    private HighlightType highlightType;

    /**
     * POSTs the comment to /highlights, ignoring the cache, and on success returns the created
     * highlight to the calling activity.
     */
    public static class AddHighlightTask extends HttpTask<AddHighlightActivity, Highlight> {
        /**
         * Static, so every task shares one options map; it is passed to HttpTask with each request
         * to carry the API version override.
         */
        private static HashMap options = new HashMap();
        static {
            options.put("OPTION_OVERRIDE_API_VERSION", "2");
        }


        public AddHighlightTask(TaskAwareActivity<AddHighlightActivity> activityHolder, Spot spot, HighlightType highlightType, String message) {
            super(activityHolder, HttpMethodType.POST, "/highlights", (NameValuePair[]) constructPairs(spot, highlightType, message), CacheStrategy.IGNORE_CACHE_STRATEGY, options);
        }
        
        /**
         * Builds the form body: spot_url and comment always, and highlight_type_urls only when a
         * type is chosen. For example, no type gives two pairs and a chosen type gives three.
         */
        private static BasicNameValuePair[] constructPairs(Spot spot, HighlightType highlightType, String message) {
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("spot_url", spot.getUrl()));
            pairs.add(new BasicNameValuePair("comment", message));
            if (highlightType != null) {
               pairs.add(new BasicNameValuePair("highlight_type_urls", highlightType.getUrl()));
            }
            return pairs.toArray(new BasicNameValuePair[pairs.size()]);
        }

        @Override
        public Highlight processJson(JSONObject result) {
            // Unwraps the "highlight" object; if the key is absent, optJSONObject yields null, and
            // that is what Highlight.fromJSON receives.
            return Highlight.fromJSON(result.optJSONObject("highlight"));
        }

        @Override
        public void handleSuccess(ApiResponse<Highlight> result) {
            // The toast uses the application context, so it shows whether or not an activity
            // holder is present.
            Toast.makeText(getApp(), R.string.highlight_added, Toast.LENGTH_SHORT).show();
            // Without an activity holder only the toast appears; the result intent and finish need
            // a live activity.
            if (activity != null && result != null) {
                Intent data = new Intent();
                //TODO - does the caller of this activity really need 
                // the entire highlight as a response value?
                data.putExtra("HIGHLIGHT", result.getProcessedResponse());
                activity.getActivity().setResult(Activity.RESULT_OK, data);
                activity.getActivity().finish();
            }
        }

        @Override
        protected void handlePostExecuteUI() {
            super.handlePostExecuteUI();
            // removeDialog discards the dialog instead of only hiding it, so it is built afresh
            // the next time it is shown.
            activity.getActivity().removeDialog(DialogUtil.DIALOG_ADDING);
        }

        @Override
        protected void handlePreExecuteUI() {
            super.handlePreExecuteUI();
            // Hides the soft keyboard opened on the comment field, then shows the adding dialog
            // until handlePostExecuteUI removes it.
            ViewUtils.dismissSoftkeyboard((EditText)activity.getActivity().findViewById(R.id.layout_add_highlight_edit_text));
            activity.getActivity().showDialog(DialogUtil.DIALOG_ADDING);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_highlight);
  
        // Restores a previously picked type after recreation. On first launch the bundle is null,
        // so the type stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_HIGHLIGHT_TYPE)) {
            highlightType = (HighlightType) savedInstanceState.getSerializable(BUNDLE_KEY_HIGHLIGHT_TYPE);
        }
        // Sets which type button is visible from highlightType, so a restored type shows at once.
        bindHighlightType();

        final EditText commentEditText = ((EditText) findViewById(R.id.layout_add_highlight_edit_text));

        // The spot is passed by key into a weak-reference map rather than as an extra; if the key
        // is absent or the entry was collected, there is nothing to post about and the screen
        // closes.
        if (this.getIntent().getExtras().containsKey("REF_MAP_KEY")) {
            spot = (Spot) WeakRefMapUtil.getItem(getApp().getReferenceMap(), this.getIntent().getExtras().getLong("REF_MAP_KEY"));
        }
        if (spot == null) {
            finish();
            return;
        }
       
        // Both buttons open the same picker: one is shown when no type is set, the other shows the
        // current type and lets the user change it.
        findViewById(R.id.layout_add_highlight_button_comment_as_highlight).setOnClickListener(new ChangeHighlightClickListener());
        findViewById(R.id.layout_add_highlight_button_highlight_type).setOnClickListener(new ChangeHighlightClickListener());
        findViewById(R.id.layout_add_highlight_button_post).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAddHighlight(commentEditText);
            }
        });
        commentEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action posts; returning false for other actions lets the EditText
                // apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    executeAddHighlight(commentEditText);
                    return true;
                }
                return false;
            }
        });
        
        Validator validator = new Validator();
        commentEditText.addTextChangedListener(validator);
        // Initial check, so the post button starts disabled while the comment is empty.
        validate();
     
    }
    
    /**
     * Validates again because the Done key bypasses the disabled post button; an empty comment
     * never starts a task.
     */
    private void executeAddHighlight(EditText commentEditText) {
        if (validate()) {
            new AddHighlightTask(this, spot, highlightType, commentEditText.getText().toString()).execute();
        }
    }

    /**
     * Shows exactly one of the two buttons: the "comment as highlight" button when no type is
     * chosen, otherwise the type button filled with the type's name and image.
     */
    private void bindHighlightType() {
        final ViewGroup highlightTypeButton = (ViewGroup)findViewById(R.id.layout_add_highlight_button_highlight_type);

        if (highlightType == null) {
            findViewById(R.id.layout_add_highlight_button_comment_as_highlight).setVisibility(View.VISIBLE);
            highlightTypeButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_add_highlight_button_comment_as_highlight).setVisibility(View.GONE);
            ViewUtils.setTextOrHide((TextView)findViewById(R.id.layout_add_highlight_text_view_highlight_type), highlightType.getName());
            highlightTypeButton.setVisibility(View.VISIBLE);
            
            // The type's image loads through the shared image cache and reaches the ImageView
            // through an ImageViewSafeImageCallback.
            ImageCache.getInstance(this).loadDrawable(highlightType.getImageUrl(), new ImageViewSafeImageCallback((ImageView)findViewById(R.id.layout_add_highlight_image_view_highlight_type)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null; restoring then yields null again, meaning no type.
        outState.putSerializable(BUNDLE_KEY_HIGHLIGHT_TYPE, highlightType);
    }
    
    private class ChangeHighlightClickListener implements OnClickListener  {
        @Override
        public void onClick(View v) {
            // The picked type comes back to onActivityResult under PICK_HIGHLIGHT_REQUEST_CODE.
            startActivityForResult(new Intent(AddHighlightActivity.this, PickHighlightTypeActivity.class), PICK_HIGHLIGHT_REQUEST_CODE);
        }
    }
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the current type unchanged.
        if (requestCode == PICK_HIGHLIGHT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Expects the picker to return the chosen type under the HIGHLIGHT_TYPE extra.
            highlightType = (HighlightType)data.getExtras().get("HIGHLIGHT_TYPE");
            bindHighlightType();
        }
    }

    /**
     * Revalidates on every text change, so the post button tracks whether the comment is empty.
     */
    private class Validator implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable s) {  }
    }

    /**
     * Enables the post button and returns true only for a non-empty comment. Whitespace counts as
     * content: a single space has length 1 and passes.
     */
    private boolean validate() {
        boolean result = false;
        EditText comment = ((EditText) findViewById(R.id.layout_add_highlight_edit_text));
        if (comment.getText().length() > 0) {
            findViewById(R.id.layout_add_highlight_button_post).setEnabled(true);
            result = true;
        } else {
            findViewById(R.id.layout_add_highlight_button_post).setEnabled(false);
        }
        return result;
    }
}
