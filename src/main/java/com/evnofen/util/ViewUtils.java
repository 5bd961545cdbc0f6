/*
 * Small helpers that set a view's content and choose its visibility from whether there is anything
 * to show, plus one that closes the soft keyboard. Every text setter goes through
 * setTextOrVisibility, so null and empty text are treated alike. The setters differ only in the
 * visibility used for the empty case, GONE or INVISIBLE.
 */
package com.evnofen.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Shows the text, or hides the view (GONE) when the text is null or empty.
     */
    public static void setTextOrHide(TextView textView, CharSequence text) {
        setTextOrVisibility(textView, text, View.GONE);
    }

    /**
     * Shows a count, or hides the view when the count is zero or less.
     */
    public static void setTextOrHide(TextView textView, int count) {
        // Zero and negative counts become null, so a count of 0 hides the view and a count of 3
        // shows "3".
        setTextOrHide(textView, count > 0 ? String.valueOf(count) : null);
    }

    /**
     * Like setTextOrHide, but an empty view keeps its space (INVISIBLE).
     */
    public static void setTextOrInvisible(TextView textView, CharSequence text) {
        setTextOrVisibility(textView, text, View.INVISIBLE);
    }

    public static void setDrawableOrHide(ImageView imageView, Drawable drawable) {
        // The drawable is set even when it is null, so a hidden view also drops its previous
        // image.
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public static void dismissSoftkeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window the view belongs to; 0 passes no hide flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static void setTextOrVisibility(TextView textView, CharSequence text, int emptyVisibility) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? emptyVisibility : View.VISIBLE);
    }
}
