/*
 * Tests the course tab's empty, error and content states by controlling what StubServer serves.
 * Each data set is written as JSON into a fresh temporary folder and handed to the server through
 * the stubserver.data property only while it starts. The server is stopped and restarted on the
 * same port with the same state folder, so the app's base address stays valid through the outage.
 * The tab's state is read from whichever child of the layout holding the fab is visible. tearDown
 * destroys the activities and stops any server the test started itself.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvozo.braintrain.api.model.RespBean.CourseLevelRespBean;
import com.cyvozo.braintrain.ui.activity.CourseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * The course tab's load states, in a JVM of its own: the server starts with a catalogue of no
 * levels and no banners (empty), then stops (error), then comes back with the real catalogue (retry
 * shows it), then with a third level that has no modules (the course screen of that age, and of an
 * age with no level, shows an empty drawer).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTabStatesTest {
    /**
     * Set when the test starts a server of its own after stopping AppDriver's; tearDown stops it.
     */
    private StubServer restarted;

    @After
    public void tearDown() {
        AppDriver.destroyAll();
        if (restarted != null) {
            restarted.stop();
        }
    }

    @Test
    public void noLevelsShowEmptyAFailedAnswerErrorAndRetryLoadsAgain() throws Exception {
        // Home is served with no banners and the catalogue with an empty levels array, so the
        // banner pager and the course tab both come up empty.
        JsonObject home = read("home.json");
        home.add("bannerConfig", new JsonArray());
        System.setProperty("stubserver.data", data(new JsonObject(), home).getPath());
        String base = AppDriver.startServer();
        // Cleared right after the start so the override cannot reach servers started later in the
        // same JVM.
        System.clearProperty("stubserver.data");

        Activity main = AppDriver.launchMain();
        ViewPager banner = main.findViewById(R.id.viewPager);
        AppDriver.waitFor(() -> banner.getAdapter() != null, 10000);
        assertEquals(0, banner.getAdapter().getCount()); // no banner page
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.tips)).getChildCount());
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        AppDriver.waitFor(() -> "暂无内容，点击刷新".equals(state(main)), 10000);
        assertEquals(View.GONE, main.findViewById(R.id.course_tab).getVisibility());

        // Tapping the empty text retries: the state shows loading at once and returns to empty
        // because the catalogue is still empty.
        shown(main).performClick();
        assertEquals("loading", state(main));
        AppDriver.waitFor(() -> "暂无内容，点击刷新".equals(state(main)), 10000);

        // With the server down the retry fails, so the error text replaces the empty one.
        AppDriver.server().stop();
        shown(main).performClick();
        assertEquals("loading", state(main));
        AppDriver.waitFor(() -> "加载失败，点击重试".equals(state(main)), 10000);

        // Restarted on the old port with the same state folder and no data override, which serves
        // the default catalogue of two levels.
        restarted = StubServer.start(new URI(base).getPort(), AppDriver.server().stateDir());
        shown(main).performClick();
        assertEquals("loading", state(main));
        AppDriver.waitFor(() -> "content".equals(state(main)), 10000);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.course_tab)).getChildAt(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.course_tab).getVisibility());
        assertEquals(2, tabs.getChildCount());
        AppDriver.waitFor(() -> CourseTabTest.shownList(main) != null && CourseTabTest.shownList(main).getChildCount() > 0, 5000);
        assertEquals("Unit1.观察力", ((TextView) CourseTabTest.row(CourseTabTest.shownList(main), 0)
                .findViewById(R.id.tv_level_item)).getText().toString());

        // a later answer with more levels (a third, with no modules yet) when the tab shows again
        restarted.stop();
        // The default catalogue gets a third level with an empty modules array and age range 4,
        // which the course screens below use.
        JsonObject more = read("catalogue.json");
        JsonObject level = new JsonObject();
        for (String[] field : new String[][]{{"id", "3"}, {"ageRange", "4"}, {"ageRangeName", "9-12岁"}, {"courseType", "3"},
                {"typeId", "3"}, {"introduction", "9-12岁"}}) {
            level.addProperty(field[0], field[1]);
        }
        level.add("modules", new JsonArray());
        more.getAsJsonArray("levels").add(level);
        System.setProperty("stubserver.data", data(more, read("home.json")).getPath());
        restarted = StubServer.start(new URI(base).getPort(), AppDriver.server().stateDir());
        System.clearProperty("stubserver.data");
        // Pausing and resuming the main screen fetches the catalogue again, and the extra level
        // adds a third tab.
        AppDriver.pauseAndResume(main);
        AppDriver.waitFor(() -> tabs.getChildCount() == 3, 10000);
        assertEquals("9-12岁", ((TextView) tabs.getChildAt(2)).getText().toString());

        // the course screen of that age, and of an age with no level, fetches an empty drawer (its handler
        // does not throw: the bus would log that and post a SubscriberExceptionEvent)
        Thrown thrown = new Thrown();
        // Any exception thrown by a bus handler while the course screens load arrives here as a
        // SubscriberExceptionEvent, and the last assertion requires none.
        EventBus.getDefault().register(thrown);
        // Age 4 matches the new empty level, so the drawer holds only its header; age 5 matches no
        // level, so the drawer has no items or no adapter.
        for (String age : new String[]{"4", "5"}) {
            Bundle args = new Bundle();
            args.putString("muduleId", "31");
            args.putString("ageRange", age);
            AppDriver.Events answer = new AppDriver.Events();
            // Started directly with a data bundle of the shape the course tab passes, with no tab
            // tap involved.
            Activity course = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("data", args));
            answer.await(CourseLevelRespBean.class, 10000);
            AppDriver.waitFor(() -> true, 0);
            RecyclerView drawer = course.findViewById(R.id.rcl_right);
            assertEquals(age.equals("4") ? 1 : 0, drawer.getAdapter() == null ? 0 : drawer.getAdapter().getItemCount()); // the header
            // With no module to pick, the title stays empty.
            assertEquals("", AppDriver.text(course, R.id.tv_right_courseName));
        }
        EventBus.getDefault().unregister(thrown);
        assertEquals(Collections.emptyList(), thrown.seen);
    }

    public static class Thrown {
        final List<Throwable> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onThrown(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    /** The stand-in's catalogue and home (the rest as shipped) in a data folder of its own. */
    private static File data(JsonObject catalogue, JsonObject home) throws Exception {
        // A new temporary folder per call keeps data sets from mixing.
        File data = Files.createTempDirectory("data").toFile();
        // Only these three files are copied from the shipped data; the catalogue and home come
        // from the arguments.
        for (String name : new String[]{"homework.json", "pages.json", "upgrade.json"}) {
            Files.copy(new File("stubs/server/data", name).toPath(), new File(data, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // An empty catalogue object still gets a levels array, so the written catalogue always has
        // that field.
        if (!catalogue.has("levels")) {
            catalogue.add("levels", new JsonArray());
        }
        Files.write(new File(data, "catalogue.json").toPath(), catalogue.toString().getBytes("UTF-8"));
        Files.write(new File(data, "home.json").toPath(), home.toString().getBytes("UTF-8"));
        return data;
    }

    private static JsonObject read(String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data", name).toPath()), "UTF-8"))
                .getAsJsonObject();
    }

    /** The shown child of the tab's load-state layout. */
    private static View shown(Activity main) {
        // The fab's parent is the content child, so its grandparent is the layout whose visible
        // child is the current state; null is returned when no child is visible.
        ViewGroup states = (ViewGroup) main.findViewById(R.id.fab).getParent().getParent();
        for (int i = 0; i < states.getChildCount(); i++) {
            if (states.getChildAt(i).getVisibility() == View.VISIBLE) {
                return states.getChildAt(i);
            }
        }
        return null;
    }

    /** "content", "loading" or the text of the shown state. */
    private static String state(Activity main) {
        View view = shown(main);
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // The content child holds the fab and the loading child is a group whose first child is a
        // ProgressBar; any other view reads as "?".
        return view != null && view.findViewById(R.id.fab) != null ? "content"
                : view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof ProgressBar ? "loading" : "?";
    }
}
