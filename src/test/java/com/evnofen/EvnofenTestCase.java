package com.evnofen;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.activity.SpotActivity;
import com.evnofen.api.Api;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.CurrentUser;
import com.evnofen.model.EvnofenOAuthResponse;
import com.evnofen.model.Spot;
import com.evnofen.util.HttpMethodType;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real EvnofenApp under Robolectric against a fresh stand-in API server, and plays the part of
 * the Android host where Robolectric doesn't: started services are run when a test asks for it.
 */
@RunWith(HttpClientTestRunner.class)
public abstract class EvnofenTestCase {
    private static final String[] SINGLETONS = {"preferences.Preferences", "provider.DatabaseHelper", "provider.HttpCache",
            "provider.StoryUserProvider", "provider.VisitedSpotsProvider", "provider.NotificationsProvider",
            "provider.PhotoProvider", "provider.GuideListViewProvider", "provider.SimpleListProvider",
            "provider.StoryListProvider", "provider.TaggableFriendsProvider", "provider.UserProvider",
            "provider.CommentProvider", "provider.StoryProvider", "provider.SpotsProvider", "provider.GuideProvider",
            "service.LocationUpdatingReceiver", "service.EvnofenEventTrackingService"};

    protected ApiServer server;
    protected EvnofenApp app;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        app = (EvnofenApp) RuntimeEnvironment.getApplication();
        app.getPreferences().setApiHost(server.url());
    }

    /**
     * The server stays up: tasks a test leaves running finish against it rather than retrying for
     * long in the executor the next test's tasks wait in.
     */
    @After
    public void resetApp() throws Exception {
        // Tasks still queued end here, so none of them starts a service in the next test.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(20, TimeUnit.SECONDS);
        // The app's singletons outlive one test's Application under Robolectric: the next test starts afresh.
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName("com.evnofen." + name);
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field images = Class.forName("com.evnofen.util.ImageCache").getDeclaredField("instances");
        images.setAccessible(true);
        ((Map) images.get(null)).clear();
    }

    /** Signs in as the app does (OAuth token, then /users/me) without going through the dialogs. */
    protected CurrentUser logIn(String username, String password) throws Exception {
        ApiResponse token = Api.executeApi(app, HttpMethodType.POST, "/api/oauth/token", new NameValuePair[]{
                new BasicNameValuePair("grant_type", "user_basic"), new BasicNameValuePair("username", username),
                new BasicNameValuePair("password", password)}, CacheStrategy.IGNORE_CACHE_STRATEGY, null);
        app.getPreferences().setEvnofenOAuth(EvnofenOAuthResponse.fromJSON(token.getResponseJson()));
        ApiResponse me = Api.executeApi(app, HttpMethodType.GET, "/users/me", null, CacheStrategy.IGNORE_CACHE_STRATEGY, null);
        CurrentUser user = new CurrentUser(me.getResponseJson().optJSONObject("user"));
        app.getCurrentUserProvider().setCurrentUserFromApi(user, me.getResponseBody(), app);
        return user;
    }

    /** Gives the device a last known GPS fix, as the LocationManager would have. */
    protected void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper, and the services the app started when runServices is set, until done holds. */
    protected void waitFor(boolean runServices, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (runServices) {
                runStartedServices();
            }
            if (done.call()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Runs each service the app asked to start, as Android would, one to its end before the next. */
    protected void runStartedServices() throws Exception {
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            if (service instanceof IntentService) {
                shadowOf((Looper) looper.get(service)).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen the given one started last, with the intent it built. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (A) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps the shown row of the list that reads the text. */
    protected static void clickRow(ListView list, String text) {
        ArrayList<View> found = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        fail("no row reads " + text);
    }

    /** What the server now holds at path, read as the signed-in user through the app's own Api, past the cache. */
    /** The spot screen as a guide's spot row opens it, once its fetch has bound it. */
    protected SpotActivity openSpot(int id) throws Exception {
        Spot spot = Spot.fromJson(get("/spots/" + id).optJSONObject("spot"));
        final SpotActivity a = Robolectric.buildActivity(SpotActivity.class, new Intent(app, SpotActivity.class).putExtra("SPOT", spot)).setup().get();
        waitFor(false, () -> a.findViewById(R.id.like_button).isEnabled());
        return a;
    }

    /** Taps "Add to list" and returns the list selector's list once it shows. */
    protected ListView listSelector(SpotActivity a) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.layout_spot_detail_button_add_to_list).performClick();
        waitFor(false, () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.modal_list_selector_list_view_list_options) != null);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.modal_list_selector_list_view_list_options);
    }

    protected JSONObject get(String path) throws Exception {
        return Api.executeApi(app, HttpMethodType.GET, path, null, CacheStrategy.IGNORE_CACHE_STRATEGY, null).getResponseJson();
    }

    /** The texts of the visible views of a screen, one per line, as a user reads them. */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
