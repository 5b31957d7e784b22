/*
 * Checks the app's event tracking end to end. Button clicks, page views and a closing screen event
 * go into the tracker's local store, are uploaded to the server's tracking path, and are logged
 * under the MobclickAgent and TCAgent tags. LazyApplication lets setUp start the server before the
 * application exists, so the app picks up the server setting when it sets the tracker up.
 * Activities are driven by hand through ActivityController and next() in the system's lifecycle
 * order, because the page and session events follow those calls. uploadedUntilScreen reads the
 * uploads back, keeps only the last session's run, and waits for the screen event that closes it.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.braintrain.ui.activity.SplashActivity;
import com.cyvozo.braintrain.ui.homework.UserFragment;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.tracker2.am.base.util.NetworkUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: button, page and screen events through ZMTracker to the stand-in's tracking path, and to the
 * analytics stand-ins. The application is created lazily, after the stand-in is up: BTApplication reads
 * the server setting when it sets the tracker up, as the app does at its start.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // Set before any launch so it is not treated as a first install; launchToMain expects the
        // splash to lead straight to MainActivity.
        PreferenceHelper.saveBoolean("first_installed", false);
    }

    @Test
    public void buttonPageAndScreenEventsAreStoredUploadedAndLogged() throws Exception {
        ActivityController<?> main = launchToMain();
        ViewGroup tabs = main.get().findViewById(R.id.tab);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(2).performClick();
        // Two back presses in quick succession finish main, and destroying it then drives the
        // lifecycle that closes its page event and the session's screen event.
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();

        List<JsonObject> events = uploadedUntilScreen("ui.activity.MainActivity", "");
        // The uploads arrive in order: the splash page, the two tab clicks, the main page, and
        // finally the screen event that ends the session.
        JsonObject splash = events.get(0), tab1 = events.get(1), tab2 = events.get(2), page = events.get(3), screen = events.get(4);
        assertEquals(5, events.size());
        assertEquals("3 ui.activity.SplashActivity", type(splash) + " " + str(splash, "page_id"));
        assertEquals("2 class_tab_click", type(tab1) + " " + str(tab1, "event_id"));
        assertEquals("2 user_tab_click", type(tab2) + " " + str(tab2, "event_id"));
        assertEquals("3 ui.activity.MainActivity", type(page) + " " + str(page, "page_id"));
        assertEquals("ui.activity.SplashActivity", str(page, "refer_page_id"));
        assertTrue(Long.parseLong(str(page, "duration")) >= 0);
        for (JsonObject event : events) {
            // Every event carries the same app fields and the device IP taken from the gateway's
            // answer, and all of them share the screen event's session id.
            assertEquals("com.cyvozo.braintrain 1.0.0 AM 3.0.0 127.0.0.1", str(event, "app_id") + " " + str(event, "app_version")
                    + " " + str(event, "platform") + " " + str(event, "sdk_version") + " " + str(event, "network_ip"));
            assertEquals(str(screen, "session_id"), str(event, "session_id"));
        }
        assertEquals("1 Android", type(screen) + " " + str(screen, "os"));
        assertEquals(str(screen, "session_id"), str(screen, "time_start"));
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), str(screen, "screen_width"));
        assertTrue(!str(screen, "device_model").isEmpty() && !str(screen, "os_version").isEmpty());

        // What was uploaded is removed from the store.
        AppDriver.waitFor(() -> storedEvents() == 0, 10000);
        // The analytics stand-ins log the same events and pages.
        for (String tag : new String[]{"MobclickAgent", "TCAgent"}) {
            String log = logs(tag);
            assertTrue(log, log.contains("onEvent class_tab_click") && log.contains("onEvent user_tab_click")
                    && log.contains("onPageStart MainActivity") && log.contains("onPageEnd MainActivity"));
        }
    }

    @Test
    public void aWrongLoginIsTrackedAndComingBackToTheFrontStartsANewSession() throws Exception {
        ActivityController<?> main = launchToMain();
        ((ViewGroup) main.get().findViewById(R.id.tab)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : ((FragmentActivity) main.get()).getSupportFragmentManager().getFragments()) {
            if (tab instanceof UserFragment) {
                tab.getView().findViewById(R.id.tv_name).performClick();
            }
        }
        ActivityController<?> login = next(main);
        assertTrue(login.get() instanceof LoginActivity);
        AppDriver.type(login.get(), R.id.et_phone, "2345");
        AppDriver.type(login.get(), R.id.et_verif, "1234");
        // A four-digit phone number is refused with a toast, yet the click is still tracked as
        // login_button_click.
        login.get().findViewById(R.id.tv_login).performClick();
        assertEquals(app.getString(R.string.toast_input_correct_phone_num), AppDriver.toast());

        // Home: the last shown activity stops, then the user comes back to it.
        login.pause().stop();
        List<JsonObject> before = uploadedUntilScreen("ui.activity.LoginActivity", "");
        // Coming back to the front and clicking again makes that click the first event of a new
        // session.
        login.restart().start().resume();
        login.get().findViewById(R.id.tv_login).performClick();
        login.pause().stop().destroy();
        main.destroy();
        // The first session's id is passed so the wait ignores it and holds out for the new
        // session's closing screen event.
        List<JsonObject> after = uploadedUntilScreen("ui.activity.LoginActivity", str(before.get(0), "session_id"));

        // Counting from the end of the first session: the refused-login click, then the login page
        // with MainActivity as its referrer, then the screen event.
        JsonObject wrongLogin = before.get(before.size() - 3);
        assertEquals("2 login_button_click", type(wrongLogin) + " " + str(wrongLogin, "event_id"));
        JsonObject loginPage = before.get(before.size() - 2);
        assertEquals("ui.activity.LoginActivity ui.activity.MainActivity", str(loginPage, "page_id") + " " + str(loginPage, "refer_page_id"));
        assertEquals("login MainActivity", str(loginPage, "page_name") + " " + str(loginPage, "refer_page_name"));
        String firstSession = str(before.get(0), "session_id"), secondSession = str(after.get(0), "session_id");
        assertNotEquals(firstSession, secondSession);
        assertEquals("2 login_button_click", type(after.get(0)) + " " + str(after.get(0), "event_id"));
        assertEquals(secondSession, str(after.get(after.size() - 1), "time_start"));
    }

    private ActivityController<?> launchToMain() throws Exception {
        // The gateway's answer to the tracker's start gives the device IP every event carries.
        AppDriver.waitFor(() -> !NetworkUtils.getDeviceIp().isEmpty(), 10000);
        ActivityController<?> main = next(Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup());
        assertTrue(main.get() instanceof MainActivity);
        return main;
    }

    /** The next activity the app starts, brought up as the system does: the shown one pauses, then stops. */
    private ActivityController<?> next(ActivityController<?> from) throws Exception {
        Intent started = AppDriver.nextIntent(10000);
        // The shown activity pauses before the new one is set up and stops afterwards, matching
        // the system order the tracker's page timing follows.
        from.pause();
        ActivityController<?> to = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        from.stop();
        // Only an activity that finished itself, such as the splash, is destroyed here; main stays
        // alive underneath the login screen.
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return to;
    }

    /** The last session's events on the stand-in once the screen event that closes it has arrived. */
    private List<JsonObject> uploadedUntilScreen(String screenView, String earlierSession) throws Exception {
        final List<JsonObject> session = new ArrayList<>();
        AppDriver.waitFor(() -> {
            session.clear();
            String uploaded = AppDriver.fetch(AppDriver.server().baseUrl() + "track_test");
            for (JsonElement e : JsonParser.parseString(uploaded).getAsJsonObject().getAsJsonArray("data")) {
                JsonObject event = e.getAsJsonObject();
                // Events arrive in upload order, and a change of session id starts a new run, so
                // only the last session's run is left; ids A, A, B leave just the B event.
                if (session.isEmpty() || !str(event, "session_id").equals(str(session.get(0), "session_id"))) {
                    session.clear();
                }
                session.add(event);
            }
            JsonObject last = session.isEmpty() ? null : session.get(session.size() - 1);
            // The wait is done when the last event is a screen event (type 1) for the expected
            // screen from a session other than earlierSession; passing "" accepts any session that
            // has an id.
            return last != null && type(last) == 1 && str(last, "screen_view").equals(screenView)
                    && !str(last, "session_id").equals(earlierSession);
        }, 10000);
        return session;
    }

    private int storedEvents() {
        // Opens the tracker's database by file name; the TRACE row count is the number of events
        // still waiting for upload.
        SQLiteDatabase db = app.openOrCreateDatabase("zmtracker.db", 0, null);
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM TRACE", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private static int type(JsonObject event) {
        // getAsInt throws if the event has no tracker_type.
        return event.get("tracker_type").getAsInt();
    }

    private static String str(JsonObject event, String key) {
        // A missing key yields "" instead of null, so the string comparisons and isEmpty checks
        // above never throw.
        return event.has(key) ? event.get(key).getAsString() : "";
    }
}
