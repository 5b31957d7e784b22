/*
 * Drives the app in Robolectric as a user would. startServer resets the EventBus default instance
 * and starts the stub server once per JVM. start, next and logIn bring activities up through
 * ActivityControllers kept in a static list, which destroy, recreate and destroyAll later use to
 * tear them down. waitFor is the shared loop: it idles the main looper and sleeps briefly until a
 * condition holds, so answers from background threads can land. Case and LoggedOutCase wire server
 * start and teardown into each test method.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvozo.braintrain.ui.activity.GuideActivity;
import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.util.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a user does in Robolectric: the stand-in server started once for the test JVM
 * (the app reaches it through the braintrain.server property), the main looper idled while background
 * requests answer, and each activity the app starts brought up in turn.
 */
public final class AppDriver {
    /**
     * Created by the first startServer and kept for the rest of the JVM, so accounts, codes and
     * purchases recorded in one test are still there in later ones.
     */
    private static StubServer server;
    /**
     * Every controller that start made and destroy has not yet removed; recreate keeps the same
     * entry, which then holds the new activity.
     */
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * Base of the test classes that drive screens: the server up before each case (base: its URL), and after it
     * every activity the driver started destroyed (app statics such as EventBus outlive a case).
     */
    public abstract static class Case {
        protected String base;

        @Before
        public void startTheServer() throws Exception {
            // startServer also resets EventBus, so it runs before any activity of the case
            // registers on the bus.
            base = startServer();
        }

        @After
        public void destroyTheActivities() {
            destroyAll();
        }
    }

    /** A case that begins logged out (the UserSession of an earlier case outlives it). */
    public abstract static class LoggedOutCase extends Case {
        @Before
        public void logOut() {
            // Clears the shared session so the case starts on the login path, whatever an earlier
            // case left.
            UserSession.getInstance().logout();
        }
    }

    /**
     * Synchronized so two callers cannot both see server as null and start two servers.
     */
    public static synchronized String startServer() throws Exception {
        // A message EventBus left on the main looper dies with the test that posted it, and the bus would then
        // wait for it forever, dropping later answers from background threads: each test gets a new default bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // A static field takes a null target; with the field null again, the next
        // EventBus.getDefault call builds a new bus.
        bus.set(null, null);
        if (server == null) {
            File state = Files.createTempDirectory("stub-state").toFile();
            // The build names a free port in braintrain.server before the app starts (its tracker reads it then).
            String named = System.getProperty("braintrain.server");
            // With no property set, port 0 is passed. The temp directory holds the server's state
            // for this JVM.
            server = StubServer.start(named == null ? 0 : URI.create(named).getPort(), state);
            // Written back so the app and later callers read the address the server actually
            // reports.
            System.setProperty("braintrain.server", server.baseUrl());
        }
        return server.baseUrl();
    }

    /** The running stand-in server (for lastSmsCode when a test logs in). */
    public static StubServer server() {
        return server;
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is checked only after a round, so the condition is always tested at least
        // once, after an idle.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            try {
                // The pause gives background threads time to answer; a 10000 ms timeout allows
                // about 500 rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher activity of the manifest, set up as the system starts it. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must name its activity
        // explicitly.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible, as on a
        // normal start.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Pauses, stops and destroys an activity the driver started, as the system does after it finishes. */
    public static void destroy(Activity activity) {
        // Iterates over a copy because matching entries are removed inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get() == activity) {
                controllers.remove(controller);
                // An activity that is already destroyed is only dropped from the list and is not
                // driven through the lifecycle again.
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    /** The system re-creates an activity the driver started (a rotation): the new one, from the saved state. */
    public static Activity recreate(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                // The controller now holds the new activity, so later destroy or recreate calls
                // must pass the returned one.
                return controller.recreate().get();
            }
        }
        throw new AssertionError("not started by the driver: " + activity);
    }

    /** Destroys every activity still up (for @After: app statics such as EventBus outlive a test method). */
    public static void destroyAll() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            // destroy removes the entry from controllers, which the copy keeps from disturbing
            // this loop.
            destroy(controller.get());
        }
    }

    /** Waits for the intent of the next activity the app starts. */
    public static Intent nextIntent(long timeoutMs) {
        // A one-element array lets the lambda store the intent it took. getNextStartedActivity
        // removes that intent from the queue, so each call returns a later start.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMs);
        return started[0];
    }

    /** Waits for the next activity the app starts and brings it up. */
    public static Activity next(long timeoutMs) throws ClassNotFoundException {
        return start(nextIntent(timeoutMs));
    }

    /** The intent of the next activity the app has started (not brought up), checked to open the screen. */
    public static Intent started(Class<?> screen) {
        // Takes the next queued start without waiting, so the app must already have started it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Launches the app as a user and passes the guide when it shows: the main screen. */
    public static Activity launchMain() throws ClassNotFoundException {
        launch();
        // The launcher's next screen is either the guide or main; the guide's tv_go button leads
        // on to main.
        Activity next = next(10000);
        if (next instanceof GuideActivity) {
            next.findViewById(R.id.tv_go).performClick();
            next = next(5000);
        }
        return next;
    }

    /** Launches the app to its first screen (the guide of a first launch, left up), logIn(phone, true), buyModules. */
    public static Activity launchAndLogIn(String phone) throws ClassNotFoundException, IOException {
        launch();
        // The screen the launcher opens is brought up and left running; the activity returned is
        // the one login opens.
        next(10000);
        Activity next = logIn(phone, true);
        buyModules(phone);
        return next;
    }

    /** The test's purchase of both open modules (观察力 11, 逻辑力 21) for a phone that has logged in. */
    public static void buyModules(String phone) throws IOException {
        // Recorded directly on the server rather than through the app's purchase flow.
        server.recordPurchase(phone, "11");
        server.recordPurchase(phone, "21");
    }

    /** Logs in on a LoginActivity started for it: see below. */
    public static Activity logIn(String phone, boolean open) throws ClassNotFoundException {
        return logIn(start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), phone, open);
    }

    /**
     * Logs in as a user does: phone, get code, the code the server sent, login. With open, the screen login opens
     * (the profile form of a new user, else main) is brought up and returned; without, it is dropped and null
     * returned. The finished login screen is then destroyed, as the system does.
     */
    public static Activity logIn(Activity login, String phone, boolean open) throws ClassNotFoundException {
        // Null for a phone that never got a code; Objects.equals compares that too, so the wait
        // ends on the first new code.
        String before = server.lastSmsCode(phone); // a phone may log in again: wait for its new code
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.tv_count).performClick();
        // tv_count asks the server for a code, and this loop lets its answer arrive.
        waitFor(() -> !Objects.equals(before, server.lastSmsCode(phone)), 10000);
        type(login, R.id.et_verif, server.lastSmsCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        Activity next = null;
        if (open) {
            next = next(10000);
        } else {
            waitFor(login::isFinishing, 10000);
            // Drops the screen login opened, so a later next() does not bring it up.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        // Runs only after the waits above, once login has finished or opened the next screen.
        destroy(login);
        return next;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast (the app's toasts are custom views: CustomToast, LoginToast), "" if none. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : firstText(ShadowToast.getLatestToast().getView());
    }

    /**
     * Depth-first: a TextView returns its text even when it is empty. A group stops at the first
     * child that yields non-empty text, and any other view yields "".
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String found = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found.isEmpty(); i++) {
            found = firstText(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** The user leaves a screen and comes back to it (onPause, then onResume). */
    public static void pauseAndResume(Activity activity) {
        // Only onPause and onResume run; onStop and onStart are not called.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Advances the main looper's clock, running what falls due (postDelayed, CountDownTimer, players). */
    public static void idle(long ms) {
        // Unlike waitFor, this moves the looper's clock forward, so work delayed by up to ms runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The body of a page (of the stand-in server), read whole as UTF-8. */
    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so the whole stream is read as
            // one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of every shown TextView in the window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks every ancestor, so a hidden group hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // EditText is a TextView, so typed input is included; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Collects every event the app posts on EventBus while it is registered. */
    public static final class Events {
        /**
         * Copy-on-write because handlers run on the posting thread, possibly a background one,
         * while await iterates on the test thread.
         */
        private final List<Object> posted = new CopyOnWriteArrayList<>();

        public Events() {
            // Collecting starts here, so create the instance before the action whose events are
            // wanted.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(Object event) {
            posted.add(event);
        }

        /** Waits for the first posted event of the type and stops collecting. */
        public <T> T await(Class<T> type, long timeoutMs) {
            // The first matching event in post order wins; other posted events are kept but
            // ignored.
            final Object[] found = new Object[1];
            try {
                waitFor(() -> {
                    for (Object event : posted) {
                        if (type.isInstance(event)) {
                            found[0] = event;
                            return true;
                        }
                    }
                    return false;
                }, timeoutMs);
            } finally {
                // Unregisters even on timeout, so an instance serves a single await.
                EventBus.getDefault().unregister(this);
            }
            return type.cast(found[0]);
        }
    }
}
