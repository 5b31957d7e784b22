/*
 * Drives the lesson screen (CourseContentActivity) against the test server. Helpers log a new user
 * in with modules bought, mark chosen lessons watched through CourseService, open module 观察力 and
 * tap a lesson row. Each case then checks which locks, overlays and animated hands the video and
 * work status produce, and what each of the three taps does. Status answers arrive over the event
 * bus, so the checks wait for them before looking at the views.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvozo.braintrain.api.model.RespBean.CourseStatusRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseVideoRespBean;
import com.cyvozo.braintrain.api.service.CourseService;
import com.cyvozo.braintrain.api.service.HomeworkService;
import com.cyvozo.braintrain.ui.activity.CourseContentActivity;
import com.cyvozo.braintrain.ui.activity.HomeworkActivity;
import com.cyvozo.braintrain.ui.activity.HomeworkFinishedActivity;
import com.cyvozo.braintrain.ui.activity.VideoActivity;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lesson screen: video URL, work and report locks with their overlays and hand, the three taps. */
@RunWith(RobolectricTestRunner.class)
public class LessonScreenTest extends AppDriver.LoggedOutCase {

    @Test
    public void aNewLessonOpensItsVideoAndKeepsWorkAndReportLocked() throws Exception {
        // Index 0 is the first lesson (111), and no lesson is marked watched.
        Activity lesson = openLesson("13855550001", 0);
        TextView name = lesson.findViewById(R.id.tv_course);
        assertEquals("找不同", name.getText().toString());
        // Index 1 of the compound drawables is the top one, set once the server's icon has loaded.
        AppDriver.waitFor(() -> name.getCompoundDrawables()[1] != null, 10000); // its icon from the server
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.view_course_after_lock).getVisibility());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.view_course_report_lock).getVisibility());
        // With nothing unlocked, only the hand over the video animates.
        assertTrue(hand(lesson, R.id.svgImage1));
        assertFalse(hand(lesson, R.id.svgImage2));

        lesson.findViewById(R.id.tv_course_after).performClick();
        assertEquals("看完本节视频后才能做课后练习哦", AppDriver.toast());
        lesson.findViewById(R.id.tv_course_report).performClick();
        assertEquals("完成课后练习后才能查看课后报告哦", AppDriver.toast());
        // Neither locked tap starts an activity; each only shows its toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        lesson.findViewById(R.id.tv_course).performClick();
        Bundle video = AppDriver.started(VideoActivity.class).getBundleExtra("data");
        assertEquals(base + "media/lesson_a.mp4", video.getString("videoUrl"));
        assertEquals("111", video.getString("id"));
        assertEquals("1", video.getString("cId"));
        assertEquals("11", video.getString("muduleId"));
        assertEquals("找不同", video.getString("courseName"));
        assertEquals("3-6岁 观察力", video.getString("courseTag"));
        assertEquals("观察", video.getString("category"));
    }

    @Test
    public void aWatchedLessonOpensItsWorkAndTheReportOnceTheWorkIsDone() throws Exception {
        Activity lesson = openLesson("13855550002", 0, "111"); // its video watched past the unlock point
        assertEquals(View.GONE, lesson.findViewById(R.id.view_course_after_lock).getVisibility());
        // With the video watched, the hand moves to the work button once the report status
        // arrives.
        AppDriver.waitFor(() -> hand(lesson, R.id.svgImage2), 10000); // the report status came
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.view_course_report_lock).getVisibility());
        assertFalse(hand(lesson, R.id.svgImage1));
        lesson.findViewById(R.id.tv_course_report).performClick();
        assertEquals("完成课后练习后才能查看课后报告哦", AppDriver.toast());
        lesson.findViewById(R.id.tv_course_after).performClick();
        Bundle work = AppDriver.started(HomeworkActivity.class).getBundleExtra("data");
        assertEquals("111", work.getString("id"));
        assertEquals("找不同", work.getString("courseName"));
        assertEquals("3-6岁 观察力", work.getString("courseTag"));

        // Records the work for lesson 111 directly, as finishing the homework screen would.
        HomeworkService.getInstance().onSendWorkMessage("111"); // the work is done
        // Pausing and resuming makes the screen ask for its status again, which now unlocks the
        // report.
        AppDriver.pauseAndResume(lesson);
        View reportLock = lesson.findViewById(R.id.view_course_report_lock);
        AppDriver.waitFor(() -> reportLock.getVisibility() == View.GONE, 10000);
        assertFalse(hand(lesson, R.id.svgImage1) || hand(lesson, R.id.svgImage2));
        lesson.findViewById(R.id.tv_course_report).performClick();
        assertEquals("111", AppDriver.started(HomeworkFinishedActivity.class).getBundleExtra("data").getString("id"));
    }

    @Test
    public void aVideoTheServerRefusesToastsOnTap() throws Exception {
        Activity course = openModule("13855550003", "111");
        CourseTabTest.row((RecyclerView) course.findViewById(R.id.rcl_course), 1).performClick();
        // The intent is kept and started only after switching users.
        Intent second = AppDriver.started(CourseContentActivity.class); // 比大小, open for this user
        // The login is swapped while the intent is held, so the server judges the video request as
        // this new user.
        AppDriver.logIn("13855550004", true); // someone who has not watched the first lesson

        AppDriver.Events events = new AppDriver.Events();
        Activity lesson = AppDriver.start(second);
        // The server refuses the video with code "1", and the screen shows the locked-lesson
        // toast.
        assertEquals("1", events.await(CourseVideoRespBean.class, 10000).getCode());
        AppDriver.waitFor(() -> "这节课还没有解锁".equals(AppDriver.toast()), 5000);
        lesson.findViewById(R.id.tv_course).performClick();
        // With no video URL the tap shows a load error and starts nothing.
        assertEquals("视频加载失败，请稍后再试", AppDriver.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Logs in, marks the given lessons watched as the video screen does, opens module 观察力. */
    private static Activity openModule(String phone, String... watched) throws Exception {
        Activity main = CourseTabTest.courseTab(HomeTabTest.loggedInMain(phone, true));
        for (String id : watched) {
            // The arguments are category, lesson id, module 11 and course id 1; each call must be
            // accepted with "0".
            assertEquals("0", CourseService.getInstance().updateCourseLockStatus("观察", id, "11", "1").getCode());
        }
        CourseTabTest.row(CourseTabTest.shownList(main), 0).performClick();
        Activity course = AppDriver.next(5000);
        // A visible lesson count means the module's lessons have loaded.
        AppDriver.waitFor(() -> course.findViewById(R.id.tv_course_num).getVisibility() == View.VISIBLE, 10000);
        return course;
    }

    /** The lesson screen of a lesson tapped on the course screen, once its video and work status came. */
    private static Activity openLesson(String phone, int index, String... watched) throws Exception {
        Activity course = openModule(phone, watched);
        // Both listeners exist before the row tap, so neither answer is missed.
        AppDriver.Events video = new AppDriver.Events(), status = new AppDriver.Events();
        CourseTabTest.row((RecyclerView) course.findViewById(R.id.rcl_course), index).performClick();
        Activity lesson = AppDriver.next(5000);
        assertTrue(lesson instanceof CourseContentActivity);
        assertEquals("0", video.await(CourseVideoRespBean.class, 10000).getCode());
        status.await(CourseStatusRespBean.class, 10000);
        AppDriver.waitFor(() -> true, 0); // delivered to the screen
        return lesson;
    }

    private static boolean hand(Activity lesson, int id) {
        // The hand counts as shown only while its SVGA animation is running.
        return ((SVGAImageView) lesson.findViewById(id)).isAnimating();
    }
}
