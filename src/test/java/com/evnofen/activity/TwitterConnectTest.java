/*
 * Tests the Twitter connect flow started from the inviters list. signIn finds the Twitter row,
 * builds the sign-in screen from the intent the list started for a result, and fills in and
 * submits credentials. The success test hands the OK result back to the inviters screen to reach
 * the friends finder. The failure test checks that an alert appears and that the server records no
 * connection.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.evnofen.R;
import com.evnofen.model.Inviter;
import com.evnofen.util.DialogUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TwitterConnectTest extends UserScreenTestCase {

    /** The inviters' Twitter row while not connected opens the Twitter sign-in, for its result. */
    private ThirdPartyAuthActivity signIn(InvitersActivity inviters, String password) throws Exception {
        // Rows are matched by their item, not by position, so the Twitter inviter is found
        // wherever it sits in the list.
        tapRow(inviters, o -> o instanceof Inviter && "Twitter".equals(((Inviter) o).getName()));
        // peek leaves the started-for-result intent queued. The success test can therefore take
        // the same request later with getNextStartedActivityForResult.
        ThirdPartyAuthActivity auth = open(ThirdPartyAuthActivity.class, shadowOf(inviters).peekNextStartedActivityForResult().intent);
        ((EditText) auth.findViewById(R.id.third_party_auth_edittext_username)).setText("alice");
        // With only the username filled in, connect must still be disabled.
        assertFalse(auth.findViewById(R.id.third_party_auth_connect_button).isEnabled());
        ((EditText) auth.findViewById(R.id.third_party_auth_edittext_password)).setText(password);
        auth.findViewById(R.id.third_party_auth_connect_button).performClick();
        return auth;
    }

    /** xAuth against the stand-in's Twitter, credentials set on the server, then the Twitter friends are listed. */
    @Test
    public void connectTwitterFromInviters() throws Exception {
        logIn("alice", "secret");
        InvitersActivity inviters = open(InvitersActivity.class, null);
        ThirdPartyAuthActivity auth = signIn(inviters, "secret");
        // On success the sign-in screen finishes with RESULT_OK, and the server's user then
        // reports can_post_to_twitter.
        waitFor(false, auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(get("/users/me").getJSONObject("user").getBoolean("can_post_to_twitter"));
        ShadowActivity.IntentForResult request = shadowOf(inviters).getNextStartedActivityForResult();
        // The OK result is handed back directly, and the inviters screen responds by starting the
        // friends finder, read by next.
        shadowOf(inviters).receiveResult(request.intent, Activity.RESULT_OK, null);
        FindFriendsActivity found = next(inviters);
        waitFor(false, () -> screenText(found).contains("Bob Baker"));
    }

    /** A wrong Twitter password: the error is shown, the screen stays and nothing is connected. */
    @Test
    public void wrongTwitterPassword() throws Exception {
        logIn("alice", "secret");
        ThirdPartyAuthActivity auth = signIn(open(InvitersActivity.class, null), "wrong");
        // Failure is detected as the custom alert dialog existing under its dialog id.
        waitFor(false, () -> shadowOf(auth).getDialogById(DialogUtil.DIALOG_CUSTOM_ALERT) != null);
        assertTrue(shadowOf((AlertDialog) shadowOf(auth).getDialogById(DialogUtil.DIALOG_CUSTOM_ALERT)).getMessage().length() > 0);
        // One assertion covers both conditions: the screen did not finish, and the server still
        // reports no Twitter posting.
        assertFalse(auth.isFinishing() || get("/users/me").getJSONObject("user").getBoolean("can_post_to_twitter"));
    }
}
