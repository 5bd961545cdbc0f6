/*
 * Helpers shared by the screen tests. open builds an activity and runs it through setup. tapRow
 * waits until a list item passes a predicate and then clicks it. row finds a visible row by the
 * text in one of its views.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.EvnofenTestCase;
import com.evnofen.R;

import org.robolectric.Robolectric;

import java.util.function.Predicate;

/** Helpers of the account, passport, friends and share tests: screens, list rows and the server's view. */
abstract class UserScreenTestCase extends EvnofenTestCase {

    static <A extends Activity> A open(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the list_view row holding the first item that passes, once the list shows one. */
    void tapRow(Activity activity, Predicate<Object> item) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // A one-element array lets the lambda record the position it finds.
        int[] at = {-1};
        waitFor(false, () -> {
            // The loop runs from the end down and overwrites on each match, so at[0] ends at the
            // lowest matching position, the first item that passes.
            for (int i = list.getCount() - 1; i >= 0; i--) if (item.test(list.getItemAtPosition(i))) at[0] = i;
            return at[0] >= 0;
        });
        list.performItemClick(null, at[0], 0);
    }

    /** The shown list_view row with a TextView (of the given id) reading text. */
    static View row(Activity activity, int textId, String text) {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Only the list's child views are searched, so rows not currently laid out are never
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = (TextView) list.getChildAt(i).findViewById(textId);
            if (line != null && text.contentEquals(line.getText())) return list.getChildAt(i);
        }
        // When no row matches, the test fails with the sought text as its message.
        throw new AssertionError(text);
    }
}
