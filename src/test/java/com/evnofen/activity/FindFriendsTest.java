/*
 * Tests finding friends from the inviters screen through the address book, the social connect,
 * search by name and a server redirect through the browser. For the first test, Contacts plays the
 * device address book and is registered under the "contacts" authority. inviters signs in and
 * opens the inviters screen. tapInviter taps the row whose Inviter name equals a string resource.
 * Each test then waits for the friend finder's text before asserting.
 */
package com.evnofen.activity;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evnofen.R;
import com.evnofen.model.Inviter;
import com.evnofen.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindFriendsTest extends UserScreenTestCase {

    /** The phone's address book: one person on the server, one not. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns the same two rows whatever the uri, projection or selection, in
            // the columns name and data.
            MatrixCursor cursor = new MatrixCursor(new String[]{"name", "data"});
            // One address belongs to a server user, who is later listed with a full name. The
            // other is unknown to the server, so only the bare address shows.
            cursor.addRow(new Object[]{"Carol", "carol@example.com"});
            cursor.addRow(new Object[]{"Zed", "zed@example.com"});
            return cursor;
        }

        /**
         * Reports the provider as ready. The remaining methods return null or zero.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private InvitersActivity inviters() throws Exception {
        logIn("alice", "secret");
        return open(InvitersActivity.class, new Intent(app, InvitersActivity.class));
    }

    private void tapInviter(InvitersActivity inviters, int name) throws Exception {
        // Matches the row by its Inviter name rather than by position, so the order of rows
        // doesn't matter.
        tapRow(inviters, o -> o instanceof Inviter && app.getString(name).equals(((Inviter) o).getName()));
    }

    /** Contacts: the address book goes to the server; "request all" follows the members, "invite all" invites the rest; a search then finds by name. */
    @Test
    public void addressBookRequestAllAndInviteAll() throws Exception {
        // Registers Contacts before the screen opens, so the address-book lookup can reach it.
        Robolectric.setupContentProvider(Contacts.class, "contacts");
        InvitersActivity inviters = inviters();
        tapInviter(inviters, R.string.contacts);
        FindFriendsActivity found = next(inviters);
        waitFor(false, () -> screenText(found).contains("zed@example.com"));
        assertTrue(screenText(found).contains("Carol Chen"));
        // Request all follows every member found, who then drops out of the listing.
        row(found, R.id.row_button_textview, "Request all friends").performClick();
        waitFor(false, () -> !screenText(found).contains("Carol Chen"));
        // The follow request stands on the server as pending.
        assertEquals("pending", get("/users/3").getJSONObject("user").getString("followed_by_me_state"));
        // Invite all then covers the addresses the server doesn't know.
        row(found, R.id.row_button_textview, "Invite all friends").performClick();
        waitFor(false, () -> !screenText(found).contains("zed@example.com"));
        // A search from this listing sends the name, not the address book again.
        found.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dave"));
        waitFor(false, () -> screenText(found).contains("Dave Diaz"));
    }

    /** Facebook while not connected: the sign-in's token is set on the server, then its friends are listed. */
    @Test
    public void facebookConnectsAndListsFriends() throws Exception {
        InvitersActivity inviters = inviters();
        tapInviter(inviters, R.string.facebook);
        // Waits until the connect has finished and the finder has been started.
        waitFor(false, () -> shadowOf(inviters).peekNextStartedActivity() != null);
        // The server now reports that the user can post, which shows the token was set.
        assertTrue(get("/users/me").getJSONObject("user").getBoolean("can_post_to_facebook"));
        FindFriendsActivity found = next(inviters);
        waitFor(false, () -> screenText(found).contains("Dave Diaz"));
        assertTrue(screenText(found).contains("Bob Baker"));
    }

    /** Find by name: the system search hands the query to the friend finder, which lists the people found. */
    @Test
    public void searchByName() throws Exception {
        InvitersActivity inviters = inviters();
        tapInviter(inviters, R.string.find_by_name);
        // Find by name starts no activity directly. The test opens the finder itself with the
        // ACTION_SEARCH intent the system search would deliver.
        assertEquals(null, shadowOf(inviters).getNextStartedActivity());
        FindFriendsActivity found = open(FindFriendsActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dave"));
        waitFor(false, () -> screenText(found).contains("Dave Diaz"));
        assertTrue(screenText(found).contains("People"));
        // Taps the first User row, which passes that person on as the USER extra.
        tapRow(found, o -> o instanceof User);
        assertEquals("Dave Diaz", ((User) shadowOf(found).getNextStartedActivity().getSerializableExtra("USER")).getName());
    }

    /** A service the server holds no credentials for: it redirects through the browser back to the finder, which lists then. */
    @Test
    public void serverRedirectComesBackToTheFinder() throws Exception {
        logIn("alice", "secret");
        ActivityController<FindFriendsActivity> finder = Robolectric.buildActivity(FindFriendsActivity.class,
                new Intent(app, FindFriendsActivity.class).putExtra("FIND_FRIENDS_URL", InvitersActivity.INVITERS_TWITTER)).setup();
        FindFriendsActivity found = finder.get();
        // Instead of listing, the finder follows the server's redirect and starts a browser
        // intent.
        waitFor(false, () -> shadowOf(found).peekNextStartedActivity() != null);
        Intent browser = shadowOf(found).getNextStartedActivity();
        // The redirect points at the app's own scheme, so the browser can hand it back.
        assertEquals("evnofen://findfriends/twitter", browser.getData().toString());
        assertFalse(screenText(found).contains("Bob Baker"));
        // The package manager resolves that URI to the finder itself, and that is what brings the
        // user back.
        assertEquals(FindFriendsActivity.class.getName(), app.getPackageManager().resolveActivity(browser, 0).activityInfo.name);
        // Delivers the redirect as a new intent to the running finder, which then loads the
        // friends and lists them.
        finder.newIntent(browser);
        waitFor(false, () -> screenText(found).contains("Bob Baker"));
    }
}
