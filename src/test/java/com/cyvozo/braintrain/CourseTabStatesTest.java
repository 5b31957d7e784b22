package com.cyvozo.braintrain;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * The course tab's load states, in a JVM of its own: the server starts with a catalogue of no
 * levels (empty), then stops (error), then comes back with the real catalogue (retry shows it).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTabStatesTest {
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
        File data = Files.createTempDirectory("no-levels").toFile();
        for (String name : new String[]{"home.json", "homework.json", "pages.json", "upgrade.json"}) {
            Files.copy(new File("stubs/server/data", name).toPath(), new File(data, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(new File(data, "catalogue.json").toPath(), "{\"levels\": []}".getBytes("UTF-8"));
        System.setProperty("stubserver.data", data.getPath());
        String base = AppDriver.startServer();
        System.clearProperty("stubserver.data");

        Activity main = AppDriver.launchMain();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        AppDriver.waitFor(() -> "暂无内容，点击刷新".equals(state(main)), 10000);
        assertEquals(View.GONE, main.findViewById(R.id.course_tab).getVisibility());

        shown(main).performClick();
        assertEquals("loading", state(main));
        AppDriver.waitFor(() -> "暂无内容，点击刷新".equals(state(main)), 10000);

        AppDriver.server().stop();
        shown(main).performClick();
        assertEquals("loading", state(main));
        AppDriver.waitFor(() -> "加载失败，点击重试".equals(state(main)), 10000);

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
    }

    /** The shown child of the tab's load-state layout. */
    private static View shown(Activity main) {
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
        return view != null && view.findViewById(R.id.fab) != null ? "content"
                : view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof ProgressBar ? "loading" : "?";
    }
}
