/*
 * Drives the home tab against the test server. Logged out, it checks the server's video title, the
 * unlogged avatar and name, the video and banner taps, and the login dialog. Logged in with
 * modules bought, it checks the current-course row and its CourseActivity extras. It also checks
 * the banner timer and pull-to-refresh. Touches are synthetic MotionEvents dispatched straight to
 * the views, and time moves forward only through AppDriver.idle, so every timing assertion is
 * exact.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvozo.braintrain.api.model.RespBean.HomePageRespBean;
import com.cyvozo.braintrain.ui.activity.CourseActivity;
import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.ui.activity.VideoActivity;
import com.cyvozo.braintrain.ui.activity.WebViewActivity;
import com.cyvozo.braintrain.ui.view.flashview.LoopViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banners, featured video, current course row, login dialog, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppDriver.LoggedOutCase {

    @Test
    public void loggedOutHomeShowsTheServersPagesAndAsksToLogIn() throws Exception {
        Activity main = AppDriver.launchMain();
        // A non-empty title is the sign that the first home page answer has been applied.
        AppDriver.waitFor(() -> AppDriver.text(main, R.id.tv_home_video_title).length() > 0, 10000);
        assertEquals("三分钟看懂思维训练", AppDriver.text(main, R.id.tv_home_video_title));
        assertEquals("未登录", AppDriver.text(main, R.id.tv_name));
        assertEquals(R.drawable.home_img_unlogin, resId(((ImageView) main.findViewById(R.id.iv_avatar)).getDrawable()));
        // Logged out there is no current course, so the row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.course_title).getVisibility());

        main.findViewById(R.id.fl_video).performClick();
        // The video screen gets its URL from the home page data, and it gets HomeFragment as the
        // place it was opened from.
        Bundle video = AppDriver.started(VideoActivity.class).getBundleExtra("data");
        assertEquals(base + "media/featured.mp4", video.getString("videoUrl"));
        assertEquals("HomeFragment", video.getString("jumpFromTag"));

        // Tapping the title while logged out opens a dialog, and confirming it leads to the login
        // screen.
        main.findViewById(R.id.rl_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_tv).performClick();
        AppDriver.started(LoginActivity.class);
    }

    @Test
    public void bannersTurnEveryFiveSecondsPauseWhileTouchedAndOpenTheirPage() throws Exception {
        Activity main = AppDriver.launchMain();
        ViewGroup dots = main.findViewById(R.id.tips);
        // Two dots mean the two banners from the server have been bound.
        AppDriver.waitFor(() -> dots.getChildCount() == 2, 10000);
        View flash = main.findViewById(R.id.flashView);
        LoopViewPager pager = flash.findViewById(R.id.viewPager);
        assertEquals(0, pager.getRealItem());

        // The finger stays down for 6 s, longer than the 5 s period, and the pager must not move.
        touch(flash, MotionEvent.ACTION_DOWN);
        AppDriver.idle(6000);
        assertEquals(0, pager.getRealItem());
        touch(flash, MotionEvent.ACTION_UP); // a tap: the first banner's page
        assertEquals(base + "introduction?type=0",
                AppDriver.started(WebViewActivity.class).getStringExtra("braintrain.intent.extra.WEBVIEW_URL"));

        // The release restarts the 5 s timer: at 4.9 s it is still banner 0, and by 5.1 s it is
        // banner 1.
        AppDriver.idle(4900);
        assertEquals(0, pager.getRealItem());
        AppDriver.idle(200);
        assertEquals(1, pager.getRealItem());
        // The dots follow the page: dot 0 goes back to normal and dot 1 becomes selected.
        assertEquals(R.drawable.home_dot, resId(dots.getChildAt(0).getBackground()));
        assertEquals(R.drawable.home_dot_selected, resId(dots.getChildAt(1).getBackground()));
    }

    @Test
    public void theCurrentCourseRowOpensTheCourseScreen() throws Exception {
        // A fresh phone number with modules bought, so the server has a current course to report.
        Activity main = loggedInMain("13822220001", true);
        View row = main.findViewById(R.id.course_title);
        AppDriver.waitFor(() -> row.getVisibility() == View.VISIBLE, 10000);
        assertEquals("找不同", AppDriver.text(main, R.id.tv_course_name));
        assertEquals("宝宝昵称", AppDriver.text(main, R.id.tv_name));
        assertEquals(R.drawable.home_img_zxm, resId(((ImageView) main.findViewById(R.id.iv_avatar)).getDrawable()));

        main.findViewById(R.id.rl_title).performClick(); // logged in: no dialog
        assertNull(ShadowDialog.getLatestDialog());
        row.performClick();
        Bundle course = AppDriver.started(CourseActivity.class).getBundleExtra("data");
        // The extras passed on, all as strings, come from the server's current course.
        assertEquals("1", course.getString("cId"));
        assertEquals("11", course.getString("muduleId"));
        assertEquals("1", course.getString("sort"));
        assertEquals("2", course.getString("ageRange"));
    }

    @Test
    public void pullingDownAsksAgainAndTheLayoutClosesWithTheAnswer() throws Exception {
        Activity main = AppDriver.launchMain();
        AppDriver.waitFor(() -> AppDriver.text(main, R.id.tv_home_video_title).length() > 0, 10000);
        ViewGroup refresh = main.findViewById(R.id.layout_refresh);
        View content = refresh.getChildAt(1);

        // Created before the release, so the refresh's answer is caught.
        AppDriver.Events events = new AppDriver.Events();
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 100);
        // Twenty moves in 20 px steps take the finger from y 100 to y 500, a 400 px travel.
        for (int y = 120; y <= 500; y += 20) {
            touch(refresh, MotionEvent.ACTION_MOVE, 100, y);
        }
        assertEquals(200f, content.getTranslationY(), 0.5f); // half the finger's travel
        touch(refresh, MotionEvent.ACTION_UP, 100, 500);
        // The release sends a new home request, and its answer must be accepted.
        assertEquals("0", events.await(HomePageRespBean.class, 10000).getCode());
        // 1.5 s lets the layout return to its resting position after the answer.
        AppDriver.idle(1500);
        assertEquals(0f, content.getTranslationY(), 0.5f);
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Logs in through the login screen as a new user (with bought, buyModules), then opens the app again. */
    static Activity loggedInMain(String phone, boolean bought) throws Exception {
        // The app has to be open before the login screen can be driven.
        AppDriver.launchMain();
        AppDriver.logIn(phone, true); // the profile form of a new user
        if (bought) AppDriver.buyModules(phone);
        // Launching again makes home load its data as the logged-in user.
        AppDriver.launch();
        return AppDriver.next(10000);
    }

    private static int resId(android.graphics.drawable.Drawable drawable) {
        // The resource the shadow records as the drawable's source, so drawables compare by id
        // rather than by instance.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void touch(View view, int action) {
        // Touches the centre of the view's current bounds.
        touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, since obtain takes the event from a shared pool.
        event.recycle();
    }
}
