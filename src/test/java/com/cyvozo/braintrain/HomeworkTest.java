/*
 * Drives a lesson's homework quiz against the test server, with media played by Robolectric's
 * shadow MediaPlayer. Every player the app creates is collected in creation order, so the newest
 * one is the current question's. The first case answers three questions (one wrong, two right),
 * checks the 3 s and 1 s advance delays and the audio per question, and then reads the report the
 * server built. The second case first sends one answer so that later quizzes skip the guide, and
 * then checks pause and resume of the audio.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cyvozo.braintrain.ui.activity.HomeworkActivity;
import com.cyvozo.braintrain.util2.ReportUrlBuilder;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the homework quiz of a lesson, its answers stored by the server (read back through the report page). */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest extends AppDriver.Case {
    /**
     * Filled by the create listener; the last entry is the player for the question on screen.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (String audio : new String[]{"question_1.mp3", "question_2.mp3"}) {
            // Each question's audio is registered as 4000 ms long and ready 50 ms after prepare,
            // so the shadow can prepare these URLs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "media/" + audio), new ShadowMediaPlayer.MediaInfo(4000, 50));
        }
    }

    @Test
    public void answersEachQuestionInTurnThenTheReportShowsWhatTheServerStored() throws Exception {
        AppDriver.launchAndLogIn("13822220001");
        // Lesson 111 has three questions; this user has never answered.
        Activity work = openHomework("111");
        // a child who never answered gets the audio guide; tapping it plays the question
        View guide = work.findViewById(R.id.layout_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals("1/3", AppDriver.text(work, R.id.tv_tip));
        assertEquals("哪一个是圆形？", AppDriver.text(work, R.id.tv_question));
        assertEquals(View.VISIBLE, work.findViewById(R.id.iv_option_a_content).getVisibility()); // image options
        assertEquals(View.GONE, work.findViewById(R.id.tv_option_a_content).getVisibility());
        guide.performClick();
        // 100 ms covers the 50 ms preparation before playback starts.
        AppDriver.idle(100);
        assertEquals(View.GONE, guide.getVisibility());
        MediaPlayer first = players.get(players.size() - 1);
        assertTrue(first.isPlaying());
        assertTrue(((SVGAImageView) work.findViewById(R.id.svga_audio)).isAnimating());
        AppDriver.idle(4000); // the question's audio plays to its end
        assertFalse(first.isPlaying());

        // wrong pick (A; B is right): marked, the right one shown, the wrong one swings, on after 3 s
        work.findViewById(R.id.layout_option_a).performClick();
        // The swing on the wrong option shows as an animation attached to its image layout.
        assertNotNull(work.findViewById(R.id.layout_option_a_img).getAnimation());
        assertEquals("", AppDriver.text(work, R.id.tv_option_a));
        // The quiz moves on 3 s after a wrong pick: at 2.9 s it shows 1/3, and at 3.1 s it shows
        // 2/3.
        AppDriver.idle(2900);
        assertEquals("1/3", AppDriver.text(work, R.id.tv_tip));
        AppDriver.idle(200);
        assertEquals("2/3", AppDriver.text(work, R.id.tv_tip));
        assertEquals("图上有几个点？", AppDriver.text(work, R.id.tv_question));
        AppDriver.idle(100);
        // A new player was created for question 2, and it plays on its own.
        assertTrue(players.get(players.size() - 1) != first && players.get(players.size() - 1).isPlaying()); // its own audio
        assertEquals(View.VISIBLE, work.findViewById(R.id.layout_question_img).getVisibility());
        assertEquals("三个", AppDriver.text(work, R.id.tv_option_c_content)); // text options

        // right pick: marked, options locked, on after 1 s
        work.findViewById(R.id.layout_option_c).performClick();
        assertEquals("", AppDriver.text(work, R.id.tv_option_c));
        // After a right pick the delay is 1 s: at 0.9 s it shows 2/3, and at 1.1 s it shows 3/3.
        AppDriver.idle(900);
        assertEquals("2/3", AppDriver.text(work, R.id.tv_tip));
        AppDriver.idle(200);
        assertEquals("3/3", AppDriver.text(work, R.id.tv_tip));
        // Question 3 has no picture, so the picture area from question 2 is hidden again.
        assertEquals(View.GONE, work.findViewById(R.id.layout_question_img).getVisibility());

        // the last one: the report replaces the question
        work.findViewById(R.id.layout_option_c).performClick();
        // Past the 1 s delay after the last pick.
        AppDriver.idle(1100);
        AppDriver.waitFor(() -> work.findViewById(R.id.web) != null, 5000);
        assertEquals(View.GONE, work.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(View.GONE, work.findViewById(R.id.layout_audio).getVisibility());
        // The URL the web view loaded is fetched again until the server's stored score appears.
        String page = awaitReport(shadowOf((WebView) work.findViewById(R.id.web)).getLastLoadedUrl(), "答对了 2 / 3 题");
        assertTrue(page, page.contains("哪一个是圆形？ ✘ 再想想"));
        assertTrue(page, page.contains("图上有几个点？ ✔ 答对了"));
        assertTrue(page, page.contains("哪一个和别的不一样？ ✔ 答对了"));
    }

    @Test
    public void withoutTheGuideTheFirstAudioPlaysAtOnceAndATapPausesOrPlaysIt() throws Exception {
        AppDriver.launchAndLogIn("13822220002");
        Activity first = openHomework("113");
        first.findViewById(R.id.layout_option_b).performClick(); // one answer sent: no guide from now on
        AppDriver.idle(1100);
        // Waits until the server has stored this answer, so the next quiz sees that the child has
        // answered before.
        awaitReport(ReportUrlBuilder.buildReportUrl("113", "数一数", "3-6岁 观察力"), "答对了 1 / 2 题");
        // Closed so its player no longer affects which player is the newest.
        AppDriver.destroy(first);

        Activity work = openHomework("112");
        // Past the 50 ms preparation; with no guide the audio starts by itself.
        AppDriver.idle(100);
        assertEquals(View.GONE, work.findViewById(R.id.layout_guide).getVisibility());
        MediaPlayer player = players.get(players.size() - 1);
        SVGAImageView voice = work.findViewById(R.id.svga_audio);
        assertTrue(player.isPlaying());
        assertTrue(voice.isAnimating());

        work.findViewById(R.id.layout_audio).performClick();
        assertFalse(player.isPlaying());
        assertFalse(voice.isAnimating());
        // The paused state shows the static audio icon in place of the animation.
        assertEquals(View.VISIBLE, work.findViewById(R.id.iv_audio).getVisibility());
        AppDriver.pauseAndResume(work); // leaving and coming back keeps the audio the child paused
        assertFalse(player.isPlaying());
        work.findViewById(R.id.layout_audio).performClick();
        assertTrue(player.isPlaying());
        assertTrue(voice.isAnimating());
        assertEquals(View.GONE, work.findViewById(R.id.iv_audio).getVisibility());
        AppDriver.pauseAndResume(work); // and plays on the audio that leaving paused
        assertTrue(player.isPlaying());
    }

    /** The homework screen with the extras the lesson screen gives it. */
    private Activity openHomework(String lessonId) throws Exception {
        Bundle data = new Bundle();
        data.putString("id", lessonId);
        data.putString("courseName", "找不同");
        data.putString("courseTag", "3-6岁 观察力");
        Activity work = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeworkActivity.class).putExtra("data", data));
        AppDriver.waitFor(() -> work.findViewById(R.id.tv_question) != null, 10000);
        return work;
    }

    /** The report page (answers are sent in the background): fetched until it holds the expected text. */
    static String awaitReport(String url, String expected) {
        // A one-element array lets the lambda keep the last page it fetched, so the caller can
        // inspect it.
        String[] page = new String[1];
        AppDriver.waitFor(() -> (page[0] = AppDriver.fetch(url)).contains(expected), 5000);
        return page[0];
    }
}
