/*
 * Walks the profile tab of MainActivity through its signed-out, nameless and complete states, and
 * checks its rows. profileTab launches the app, passes the guide if it comes first, builds
 * MainActivity under this class's controller and taps the third tab. The returned view is then
 * read through texts, which collects the text of visible views only. Each step of the state test
 * depends on the one before, because the login, the completed form and the logout all change the
 * UserSession the tab redraws from.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.braintrain.ui.activity.CompleteInfoActivity;
import com.cyvozo.braintrain.ui.activity.GuideActivity;
import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.braintrain.ui.activity.WebViewActivity;
import com.cyvozo.braintrain.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab: signed out, signed in without a name, the full profile; its rows and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest extends AppDriver.LoggedOutCase {
    /**
     * Set by profileTab and destroyed in tearDown so MainActivity does not outlive the test.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void theTabShowsItsThreeStatesAndLogsOut() throws Exception {
        // Signed out: the login prompt and its tip show, and logout is hidden.
        View page = profileTab();
        assertTrue(texts(page).containsAll(Arrays.asList("登录/注册", "登录后获取专属学习计划")));
        assertEquals(View.GONE, page.findViewById(R.id.tv_login_out).getVisibility());

        page.findViewById(R.id.tv_name).performClick();
        Activity login = AppDriver.next(5000);
        assertTrue(login instanceof LoginActivity);
        Activity form = AppDriver.logIn(login, "13900003001", true); // a new user: the form opens, and is closed
        form.findViewById(R.id.iv_close).performClick();
        AppDriver.destroy(form);
        main.pause().resume(); // back on the tab: redrawn
        // Signed in without a name: the placeholder name, the completion tip and logout show,
        // while layout_info stays hidden.
        assertTrue(texts(page).containsAll(Arrays.asList("宝宝昵称", "完善宝贝信息，获取专属学习计划", "退出登录")));
        assertEquals(View.GONE, page.findViewById(R.id.layout_info).getVisibility());

        // A profile without a name makes the name row open CompleteInfoActivity.
        page.findViewById(R.id.tv_name).performClick();
        form = AppDriver.next(5000);
        assertTrue(form instanceof CompleteInfoActivity);
        AppDriver.type(form, R.id.et_name, "小红");
        form.findViewById(R.id.tv_girl).performClick();
        CompleteInfoTest.pickDate(form, 2020, 5, 6);
        form.findViewById(R.id.tv_complete).performClick();
        AppDriver.next(10000); // the new main screen's user info refresh redraws this tab through UserInfoEvent
        // The redraw does not happen at once, so the check waits for the new name to appear.
        AppDriver.waitFor(() -> texts(page).contains("小红"), 10000);
        // The age text is taken from the session rather than fixed, and only its shape is checked:
        // digits followed by the age unit.
        String age = UserSession.getInstance().getUserInfo().getBirthdayFormat();
        assertTrue(age.matches("\\d+岁.*"));
        assertTrue(texts(page).containsAll(Arrays.asList(age, "女宝宝", "退出登录")));
        assertFalse(texts(page).contains("完善宝贝信息，获取专属学习计划"));
        ImageView sex = page.findViewById(R.id.iv_sex);
        // The sex icon must be the girl drawable, matching the tv_girl choice on the form.
        assertEquals(R.drawable.ic_user_girl, shadowOf(sex.getDrawable()).getCreatedFromResId());
        // Pending starts are cleared so the null check below sees only what this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        page.findViewById(R.id.tv_name).performClick(); // a full profile: nothing to open
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        page.findViewById(R.id.tv_login_out).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) ask.findViewById(R.id.msg_tv)).getText().toString());
        // Cancel closes the confirmation and keeps the user signed in.
        ask.findViewById(R.id.cancel_tv).performClick();
        assertFalse(ask.isShowing());
        assertTrue(UserSession.getInstance().isLoggedIn());
        page.findViewById(R.id.tv_login_out).performClick();
        // Confirming signs the user out, and the tab returns to its signed-out look.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(texts(page).contains("登录/注册"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_login_out).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_info).getVisibility());
    }

    @Test
    public void theRowsOpenTheFormAndTheProtocolPagesAndTheVersionShows() throws Exception {
        View page = profileTab();
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        // The version row shows the package's versionName after the prefix.
        assertEquals("版本号 V" + version, ((TextView) page.findViewById(R.id.tv_version)).getText().toString());

        assertEquals(CompleteInfoActivity.class.getName(), opened(page, R.id.layout_complete).getComponent().getClassName());
        Intent rules = opened(page, R.id.layout_protocol_bt);
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page is the server's base URL with courseinfo appended, passed in the
        // WEBVIEW_URL extra.
        assertEquals(AppDriver.server().baseUrl() + "courseinfo", rules.getStringExtra("braintrain.intent.extra.WEBVIEW_URL"));
        Intent privacy = opened(page, R.id.layout_protocol_privacy);
        // The privacy page uses a fixed address rather than the server's.
        assertEquals("https://static.app.example/protocol.html", privacy.getStringExtra("braintrain.intent.extra.WEBVIEW_URL"));
    }

    /** Launches the app to its main screen (kept under this test's controller) and opens the profile tab. */
    private View profileTab() throws Exception {
        AppDriver.launch();
        Intent next = AppDriver.nextIntent(10000);
        // When the launch goes to GuideActivity first, its go button leads on to the intent for
        // the main screen.
        if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            AppDriver.start(next).findViewById(R.id.tv_go).performClick();
            next = AppDriver.nextIntent(10000);
        }
        // Tab child 2 is the profile tab, and idling lets its fragment attach before its view is
        // read.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ((ViewGroup) main.get().findViewById(R.id.tab)).getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        return LoginTest.userFragment(main.get()).getView();
    }

    private static Intent opened(View page, int row) {
        // Clicks the row and returns the intent it started, or null when none was started.
        page.findViewById(row).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Views that are not VISIBLE are skipped along with all their children, so hidden text
        // never counts as shown.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            // Recurses in child order; the loop never runs for a view that is not a ViewGroup.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
