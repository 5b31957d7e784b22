package com.cyvozo.braintrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a user does in Robolectric: the stand-in server started once for the test JVM
 * (the app reaches it through the braintrain.server property), the main looper idled while background
 * requests answer, and each activity the app starts brought up in turn.
 */
public final class AppDriver {
    private static StubServer server;
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private AppDriver() {
    }

    public static synchronized String startServer() throws Exception {
        // A message EventBus left on the main looper dies with the test that posted it, and the bus would then
        // wait for it forever, dropping later answers from background threads: each test gets a new default bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (server == null) {
            File state = Files.createTempDirectory("stub-state").toFile();
            // The build names a free port in braintrain.server before the app starts (its tracker reads it then).
            String named = System.getProperty("braintrain.server");
            server = StubServer.start(named == null ? 0 : URI.create(named).getPort(), state);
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
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Pauses, stops and destroys an activity the driver started, as the system does after it finishes. */
    public static void destroy(Activity activity) {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get() == activity) {
                controllers.remove(controller);
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    /** Destroys every activity still up (for @After: app statics such as EventBus outlive a test method). */
    public static void destroyAll() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            destroy(controller.get());
        }
    }

    /** Waits for the next activity the app starts and brings it up. */
    public static Activity next(long timeoutMs) throws ClassNotFoundException {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMs);
        return start(started[0]);
    }

    /** The text of every shown TextView in the window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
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
        private final List<Object> posted = new CopyOnWriteArrayList<>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(Object event) {
            posted.add(event);
        }

        /** Waits for the first posted event of the type and stops collecting. */
        public <T> T await(Class<T> type, long timeoutMs) {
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
                EventBus.getDefault().unregister(this);
            }
            return type.cast(found[0]);
        }
    }
}
