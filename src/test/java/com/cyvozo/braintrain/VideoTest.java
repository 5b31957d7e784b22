/*
 * Plays lesson and home videos on VideoPlayer and checks what the playback position unlocks or
 * finishes. Media lengths are registered per URL with media before a screen opens, and time
 * advances only through AppDriver.idle, so every position in these tests is exact. players records
 * each MediaPlayer as it is created, which lets a test inspect the first one after release and the
 * newest one after a reopen. workUnlocked asks the server for lesson 111's lock state and waits
 * for the answer, so it can be called between idles.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.cyvozo.braintrain.api.model.RespBean.CourseProductRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseStatusRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseVideoRespBean;
import com.cyvozo.braintrain.api.presenter.CoursePresenter;
import com.cyvozo.braintrain.ui.activity.CourseContentActivity;
import com.cyvozo.braintrain.ui.activity.HomeworkActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.medialib.VideoPlayer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the lesson video on the medialib player (ShadowMediaPlayer plays in the looper's simulated time). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppDriver.Case {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Players are appended in creation order, so index 0 is the first video opened in a test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void lessonVideoUnlocksTheWorkPastTwoThirdsAndOpensHomeworkAtTheEnd() throws Exception {
        AppDriver.launchAndLogIn("13811110001");
        media("media/lesson_a.mp4", 10000);
        Activity video = openLessonVideo();
        assertEquals("当前为非WiFi网络，请注意流量消耗", AppDriver.toast()); // Robolectric's network is mobile

        // At 6500 ms the position is still short of two thirds of 10000 (about 6667), so the work
        // stays locked.
        AppDriver.idle(6500);
        assertFalse(workUnlocked());
        // Another 1000 ms brings it to 7500, past two thirds; the unlock is awaited because the
        // status comes from the server.
        AppDriver.idle(1000);
        AppDriver.waitFor(this::workUnlocked, 10000);
        assertFalse(video.isFinishing());

        // 3000 ms more reach 10500, past the 10000 ms end: the completion toast shows, the video
        // closes and HomeworkActivity is started.
        AppDriver.idle(3000);
        assertEquals("恭喜你完成本节课的学习！", AppDriver.toast());
        assertTrue(video.isFinishing());
        Intent homework = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeworkActivity.class.getName(), homework.getComponent().getClassName());
        // The homework screen gets lesson 111's id, name and tag in the data bundle.
        Bundle data = homework.getBundleExtra("data");
        assertEquals("111", data.getString("id"));
        assertEquals("找不同", data.getString("courseName"));
        assertEquals("3-6岁 观察力", data.getString("courseTag"));
    }

    @Test
    public void backPausesBehindTheDialogAndAReopenedVideoGoesOnWhereItStopped() throws Exception {
        AppDriver.launchAndLogIn("13811110002");
        media("media/lesson_a.mp4", 10000);
        Activity video = openLessonVideo();
        VideoPlayer player = video.findViewById(R.id.jz_video);
        // 3500 ms are played before back is pressed; this is the position the reopen resumes from.
        AppDriver.idle(3500);

        video.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(VideoPlayer.STATE_PAUSED, player.state);
        AppDriver.idle(5000); // paused: no progress, no unlock
        dialog.findViewById(R.id.cancel_tv).performClick();
        assertFalse(dialog.isShowing());
        // Cancel resumes playback.
        assertEquals(VideoPlayer.STATE_PLAYING, player.state);

        video.onBackPressed();
        // Confirm leaves the video; stopping at 3500 of 10000 ms leaves the work locked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        assertTrue(video.isFinishing());
        assertFalse(workUnlocked());
        AppDriver.destroy(video);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState()); // released

        openLessonVideo();
        AppDriver.idle(500);
        // The 3500 ms position shows with the partial second dropped, as 00 minutes and 03
        // seconds, and the new player starts at 3000 ms or later.
        assertEquals("上次学习到00分03秒\n为您继续播放", AppDriver.toast());
        assertTrue(players.get(players.size() - 1).getCurrentPosition() >= 3000);
    }

    @Test
    public void homeVideoOnlyClosesAtTheEnd() throws Exception {
        AppDriver.launchAndLogIn("13811110003");
        // The featured home video is 5000 ms long.
        media("media/featured.mp4", 5000);
        AppDriver.launch();
        Activity main = AppDriver.next(10000);
        assertTrue(main instanceof MainActivity);
        // the featured video's URL comes with the home page answer
        AppDriver.waitFor(() -> {
            // The click is repeated until it starts an activity.
            main.findViewById(R.id.fl_video).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }, 10000);
        Activity video = AppDriver.next(5000);

        // At 4500 of 5000 ms the screen is still open; 1000 ms more pass the end and it closes.
        AppDriver.idle(4500);
        assertFalse(video.isFinishing());
        AppDriver.idle(1000);
        assertTrue(video.isFinishing());
        // Unlike a lesson, the end of the home video opens no homework and leaves lesson 111
        // locked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(workUnlocked());
    }

    @Test
    public void onWifiNoTipAndAFailedVideoIsReported() throws Exception {
        AppDriver.launchAndLogIn("13811110004");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected WiFi network replaces the default mobile one, so the data warning toast is
        // not expected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String url = base + "media/lesson_a.mp4";
        // Registering an IOException for the lesson URL makes the player fail when given that
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unplayable"));

        openLessonVideo();
        assertNotEquals("当前为非WiFi网络，请注意流量消耗", AppDriver.toast());
        File log = new File(AppDriver.server().stateDir(), "frontinfo.log");
        // The failure report is written to frontinfo.log on the server, so the test waits for the
        // file, then checks it carries the URL and the videoUnable flag.
        AppDriver.waitFor(log::exists, 10000);
        String report = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(report, report.contains("视频播放失败：" + url));
        assertTrue(report, report.contains("\"videoUnable\":true"));
    }

    /** The lesson screen as the course list opens it for lesson 111 (module 11 of level 1), then its video tapped. */
    private Activity openLessonVideo() throws Exception {
        // The extras mirror the course list: the bundle goes under data and the lesson bean under
        // serializableKey, built from JSON with only id and name.
        Bundle args = new Bundle();
        args.putString("cId", "1");
        args.putString("muduleId", "11");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseContentActivity.class).putExtra("data", args)
                .putExtra("serializableKey", new Gson().fromJson("{\"id\":\"111\",\"name\":\"找不同\"}",
                        CourseProductRespBean.DataBean.CourseDTOSBean.class));
        // Created before the start so the CourseVideoRespBean answer is not missed; tv_course is
        // clicked only after it arrives.
        AppDriver.Events events = new AppDriver.Events();
        Activity lesson = AppDriver.start(intent);
        events.await(CourseVideoRespBean.class, 10000);
        lesson.findViewById(R.id.tv_course).performClick();
        // The activity started by the click is the video screen.
        return AppDriver.next(5000);
    }

    private boolean workUnlocked() {
        // Created before the request so its CourseStatusRespBean answer is caught by the await.
        AppDriver.Events events = new AppDriver.Events();
        CoursePresenter.getInstance().getAfterCourseLockStatus("VideoTest", "111");
        return events.await(CourseStatusRespBean.class, 10000).getData().isUnLockWork();
    }

    private void media(String path, int duration) {
        // Registers the duration for base plus path with a 100 ms preparation delay, so that
        // source plays in the looper's simulated time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + path), new ShadowMediaPlayer.MediaInfo(duration, 100));
    }
}
