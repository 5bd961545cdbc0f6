/*
 * Drives the account flows through the user screen: signing in, registering, the social join,
 * input and server errors, and logging out. Most tests start from loggedOutPassport, which walks
 * from the guide screen to the passport and opens the join dialogs. The tests then fill dialog
 * fields with type and click the dialog buttons. The outcome arrives only after the click, so each
 * test polls with waitFor until loggedIn turns true or a dialog appears, and only then asserts.
 * Server error text is read from the custom alert through message.
 */
package com.evnofen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.evnofen.R;
import com.evnofen.util.DialogUtil;
import com.google.android.c2dm.C2DMessaging;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends UserScreenTestCase {

    /** The passport tab while logged out: the account-required button opens the join dialogs. */
    private UserActivity loggedOutPassport() throws Exception {
        // Opens the guide screen with no intent; its passport button starts the user screen, which
        // next picks up.
        GuideActivity home = open(GuideActivity.class, null);
        home.findViewById(R.id.button_action_passport).performClick();
        UserActivity activity = next(home);
        activity.findViewById(R.id.reopen_passport_button).performClick();
        // Logged out, the button must show the dim layer. Asserting it here makes a missing dialog
        // fail at this point rather than in a later step.
        assertTrue(shadowOf(activity).getDialogById(DialogUtil.DIALOG_DIM_LAYER).isShowing());
        return activity;
    }

    /**
     * Sets the text of an EditText inside the dialog; a ClassCastException follows if the id names
     * another view type.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String message(UserActivity activity) {
        // Reads the dialog under DIALOG_CUSTOM_ALERT, so callers wait for that dialog to exist
        // before calling.
        return shadowOf((AlertDialog) shadowOf(activity).getDialogById(DialogUtil.DIALOG_CUSTOM_ALERT)).getMessage().toString();
    }

    private boolean loggedIn() {
        // Signed in means the provider no longer holds a null current user.
        return !app.getCurrentUserProvider().isCurrentUserNull();
    }

    /** Join → sign in with a password; the passport then opens on the user. */
    @Test
    public void logInFromTheLoggedOutPassport() throws Exception {
        final UserActivity activity = loggedOutPassport();
        // The join dialog is already showing from loggedOutPassport; its sign-in button leads to
        // the login dialog.
        shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_MAIN).findViewById(R.id.join_signin_button).performClick();
        final Dialog login = shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_LOGIN);
        type(login, R.id.login_edittext_username, "alice");
        type(login, R.id.login_edittext_password, "secret");
        login.findViewById(R.id.login_button).performClick();
        // Polls until the login has gone through, since the result comes after the click.
        waitFor(false, this::loggedIn);
        // On success, both the login dialog and the dim layer behind it must be closed.
        assertFalse(login.isShowing() || shadowOf(activity).getDialogById(DialogUtil.DIALOG_DIM_LAYER).isShowing());
        // The same button now opens the passport for the signed-in user instead of the join
        // dialogs.
        activity.findViewById(R.id.reopen_passport_button).performClick();
        UserActivity passport = next(activity);
        // Waits for the user's own text to appear, then checks that the full name shows as well.
        waitFor(false, () -> screenText(passport).contains("Coffee first."));
        assertTrue(screenText(passport).contains("Alice Archer"));
    }

    /** Join → register: the server holds the new account and the app is signed in as it. */
    @Test
    public void registerFromTheJoinDialog() throws Exception {
        UserActivity activity = loggedOutPassport();
        shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_MAIN).findViewById(R.id.join_register_button).performClick();
        Dialog register = shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_REGISTER);
        type(register, R.id.registration_edittext_username, "erin");
        type(register, R.id.registration_edittext_password, "erinpass");
        type(register, R.id.registration_edittext_first_name, "Erin");
        type(register, R.id.registration_edittext_last_name, "Evans");
        type(register, R.id.registration_edittext_email, "erin@example.com");
        // All five fields are filled, so the register button is enabled. The next test shows it
        // disabled while a field is empty.
        register.findViewById(R.id.register_button).performClick();
        waitFor(false, this::loggedIn);
        // The name the provider reports is the first and last name typed, joined by a space.
        assertEquals("Erin Evans", app.getCurrentUserProvider().getName());
        assertFalse(register.isShowing());
    }

    /** Join with Facebook: the stand-in's token is granted by the server, which makes a new user. */
    @Test
    public void joinWithFacebook() throws Exception {
        UserActivity activity = loggedOutPassport();
        // This path has no fields to fill; the click alone must complete the join.
        shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_MAIN).findViewById(R.id.join_facebook_button).performClick();
        waitFor(false, this::loggedIn);
        assertEquals("Facebook User", app.getCurrentUserProvider().getName());
        // Only the prefix of the stored access token is checked.
        assertTrue(app.getPreferences().getFacebookAccessToken().startsWith("fb-"));
        assertFalse(shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_MAIN).isShowing());
    }

    /** Empty fields keep the buttons off; a wrong password shows 10003; each server error then shows its own message. */
    @Test
    public void wrongPasswordAndTakenUsername() throws Exception {
        UserActivity activity = loggedOutPassport();
        shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_MAIN).findViewById(R.id.join_signin_button).performClick();
        Dialog login = shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_LOGIN);
        type(login, R.id.login_edittext_username, "alice");
        // With a username but no password, the login button stays disabled.
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        type(login, R.id.login_edittext_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password gets its own dialog rather than the custom alert.
        waitFor(false, () -> shadowOf(activity).getDialogById(DialogUtil.DIALOG_ERROR_INCORRECT_USERNAME_PASSWORD) != null);
        assertTrue(login.isShowing() && !loggedIn());
        // A username of blank spaces still enables the button. The server rejects it, and its
        // message shows in the custom alert.
        type(login, R.id.login_edittext_username, "   ");
        login.findViewById(R.id.login_button).performClick();
        waitFor(false, () -> shadowOf(activity).getDialogById(DialogUtil.DIALOG_CUSTOM_ALERT) != null);
        assertEquals("username is required", message(activity));
        shadowOf(activity).getDialogById(DialogUtil.DIALOG_CUSTOM_ALERT).dismiss();

        // The sign-up link in the login dialog switches to the registration dialog.
        login.findViewById(R.id.login_layout_button_sign_up).performClick();
        Dialog register = shadowOf(activity).getDialogById(DialogUtil.DIALOG_JOIN_REGISTER);
        type(register, R.id.registration_edittext_username, "bob");
        type(register, R.id.registration_edittext_password, "x");
        type(register, R.id.registration_edittext_first_name, "B");
        type(register, R.id.registration_edittext_last_name, "B");
        // With four of the five fields filled, the button stays off until the email is typed.
        assertFalse(register.findViewById(R.id.register_button).isEnabled());
        type(register, R.id.registration_edittext_email, "b@example.com");
        register.findViewById(R.id.register_button).performClick();
        waitFor(false, () -> shadowOf(activity).getDialogById(DialogUtil.DIALOG_CUSTOM_ALERT) != null);
        assertEquals("That username or email is taken", message(activity));
        assertTrue(register.isShowing() && !loggedIn());
    }

    /** Log out from the passport menu: back to the guides, push unregistered, caches and user gone. */
    @Test
    public void logOutFromThePassportMenu() throws Exception {
        // Signs in directly rather than through the dialogs, because this test is about leaving.
        logIn("alice", "secret");
        // Registers for push first, so the logout has a registration id to clear.
        C2DMessaging.register(app, "push-sender@sender.example");
        Intent intent = new Intent(app, UserActivity.class).putExtra("USER", app.getCurrentUserProvider().getUserView());
        UserActivity passport = open(UserActivity.class, intent);
        shadowOf(passport).clickMenuItem(R.id.menu_item_logout);
        waitFor(false, passport::isFinishing);
        // Logging out finishes the passport and starts the guide screen.
        assertEquals(GuideActivity.class.getName(), shadowOf(passport).getNextStartedActivity().getComponent().getClassName());
        assertFalse(loggedIn());
        // An empty registration id shows that push was unregistered.
        assertEquals("", C2DMessaging.getRegistrationId(app));
        assertNull(app.getPreferences().getOauthAccessToken());
    }
}
