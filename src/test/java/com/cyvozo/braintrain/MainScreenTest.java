/*
 * Drives the main screen under Robolectric and checks it only through its views and fragment
 * manager. Tapping the tab views switches which BaseFragment is visible, two back presses close
 * the screen, and a launch that asks for the prepare-OK dialog shows one whose OK button dismisses
 * it. The private helpers hold no state: ours() keeps the manager's BaseFragments, shown() picks
 * the single visible one, icon() reads a tab icon's resource id, and tap() and back() deliver
 * input. Each tap idles the main looper so the fragment transaction commits before the next
 * assertion reads the manager.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.braintrain.ui.homework.BaseFragment;
import com.cyvozo.braintrain.ui.homework.CourseFragment;
import com.cyvozo.braintrain.ui.homework.HomeFragment;
import com.cyvozo.braintrain.ui.homework.UserFragment;
import com.cyvozo.braintrain.util2.NavigationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its three tabs, the back-twice exit and the prepare-OK dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppDriver.Case {

    @Test
    public void tabsKeepTheirFragmentsAndAreTracked() throws Exception {
        FragmentActivity main = (FragmentActivity) AppDriver.launchMain();
        ViewGroup tabs = main.findViewById(R.id.tab);
        // Clearing the log buffer here means the tracking check at the end sees only the tab
        // clicks made in this test, not events logged during the launch.
        ShadowLog.clear();
        Fragment home = shown(main);
        assertTrue(home instanceof HomeFragment);

        tap(tabs, 1);
        assertTrue(shown(main) instanceof CourseFragment);
        assertEquals(R.drawable.icon_course_selected, icon(tabs, 1));
        assertEquals(R.drawable.icon_home_nor, icon(tabs, 0));
        tap(tabs, 2);
        assertTrue(shown(main) instanceof UserFragment);
        tap(tabs, 2); // the current tab again: nothing happens
        tap(tabs, 0);
        // The same HomeFragment instance comes back, so switching tabs hides and shows fragments
        // rather than replacing them; the count of three then proves the taps added no duplicates.
        assertSame(home, shown(main));
        assertEquals(3, ours(main).size());
        assertEquals("首页", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getText().toString());

        // re-created (a rotation): the restored tabs are kept, none added twice, one shown
        FragmentActivity again = (FragmentActivity) AppDriver.recreate(main);
        // Idle the looper so the restored fragments finish attaching before they are counted and
        // checked for visibility.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ours(again).size());
        assertTrue(shown(again) instanceof HomeFragment);

        // Only lines beginning with "onEvent " are kept, and substring(8) drops exactly that
        // eight-character prefix to leave the event id. Four taps give three ids because the
        // repeated tap on tab 2 logs nothing.
        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("onEvent ")) {
                tracked.add(item.msg.substring(8));
            }
        }
        assertEquals(Arrays.asList("class_tab_click", "user_tab_click", "home_tab_click"), tracked);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        Activity main = AppDriver.launchMain();
        back(main);
        assertEquals("再按一次退出", AppDriver.toast());
        assertFalse(main.isFinishing());
        // Waiting just over two seconds makes the second press count as a first press again, so
        // the activity finishes only on the third press, which falls inside the window.
        Thread.sleep(2050); // the app reads the wall clock: too slow, so it asks again
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void prepareOkDialogShowsWhenAskedAndItsButtonClosesIt() throws Exception {
        Activity main = AppDriver.launchMain();
        Dialog plain = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was shown; either way, an ordinary launch must
        // not show the dialog that holds tv_ok.
        assertTrue(plain == null || plain.findViewById(R.id.tv_ok) == null);

        // Starting main again with the flag set asks for the dialog, and next(5000) waits for that
        // activity, so the latest dialog read below belongs to it.
        NavigationUtil.startMainActivity(main, true);
        AppDriver.next(5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void tap(ViewGroup tabs, int index) {
        tabs.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(ViewGroup tabs, int index) {
        ImageView image = (ImageView) ((ViewGroup) tabs.getChildAt(index)).getChildAt(0);
        // getCreatedFromResId returns the drawable resource the image was inflated from, so
        // selected and normal icons are compared by id rather than by pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static List<Fragment> ours(FragmentActivity main) {
        List<Fragment> list = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                list.add(f);
            }
        }
        return list;
    }

    /** The one tab fragment not hidden. */
    private static Fragment shown(FragmentActivity main) {
        // The assertion inside the loop fails as soon as a second visible tab fragment turns up;
        // the method returns null when every tab is hidden.
        Fragment shown = null;
        for (Fragment f : ours(main)) {
            if (!f.isHidden()) {
                assertTrue(shown == null);
                shown = f;
            }
        }
        return shown;
    }

    private static void back(Activity activity) {
        // One key-down event per call, so each call counts as a single press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
