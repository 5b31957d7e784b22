/*
 * Covers the course tab on the main screen and supplies the lookup helpers that the other course
 * tests share. courseTab switches to the second bottom tab and waits for a bound module row,
 * shownList finds the list on the pager's current page, and row scrolls a position into view
 * before returning its view. Each test taps a row or the fab, then checks the toast, the dialog or
 * the intent Robolectric's shadow application records as started. base is inherited from
 * LoggedOutCase.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvozo.braintrain.api.model.RespBean.item.ModuleDTOListBean;
import com.cyvozo.braintrain.ui.activity.CourseActivity;
import com.cyvozo.braintrain.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course tab: one tab per age level, its modules, the introduction page and the module taps. */
@RunWith(RobolectricTestRunner.class)
public class CourseTabTest extends AppDriver.LoggedOutCase {

    @Test
    public void eachLevelListsItsModulesAndAnOpenModuleOpensTheCourseScreen() throws Exception {
        // Logged in with the flag cleared, yet the tab still lists modules, so the lock mask here
        // tracks whether a module is available.
        Activity main = courseTab(HomeTabTest.loggedInMain("13833330001", false));
        // The strip's first child holds one text view per level, in catalogue order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.course_tab)).getChildAt(0);
        assertEquals("3-6岁", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("6-9岁", ((TextView) tabs.getChildAt(1)).getText().toString());
        RecyclerView modules = shownList(main);
        View locked = row(modules, 2);
        assertEquals("Unit3.专注力", ((TextView) locked.findViewById(R.id.tv_level_item)).getText().toString());
        assertEquals("课程建设中", ((TextView) locked.findViewById(R.id.tv_descb_item)).getText().toString());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.rl_lock_mask).getVisibility());
        assertEquals(View.INVISIBLE, row(modules, 0).findViewById(R.id.rl_lock_mask).getVisibility());
        assertEquals(4, modules.getAdapter().getItemCount()); // three modules and the footer

        // The fab opens the introduction page for the current tab's index, type=0 here.
        main.findViewById(R.id.fab).performClick();
        assertEquals(base + "introduction?type=0", AppDriver.started(WebViewActivity.class).getStringExtra("braintrain.intent.extra.WEBVIEW_URL"));

        // A module under construction only toasts, and the empty started-activity queue shows that
        // nothing opened.
        locked.performClick();
        assertEquals("课程正在建设中，敬请期待", AppDriver.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Row 1 opens CourseActivity with its ids as strings and its zero-based position as an
        // int: sort is "2" while position is 1. courseTitles carries all three modules of the
        // level.
        row(modules, 1).performClick();
        Bundle data = AppDriver.started(CourseActivity.class).getBundleExtra("data");
        assertEquals("1", data.getString("cId"));
        assertEquals("12", data.getString("muduleId"));
        assertEquals("2", data.getString("sort"));
        assertEquals("2", data.getString("ageRange"));
        assertEquals(1, data.getInt("position"));
        List<ModuleDTOListBean> titles = data.getParcelableArrayList("courseTitles");
        assertEquals(3, titles.size());
        assertEquals("记忆力", titles.get(1).getModuleName());
    }

    @Test
    public void theSecondTabListsItsLevelAndGivesItsIndexToTheIntroduction() throws Exception {
        Activity main = courseTab(HomeTabTest.loggedInMain("13833330002", false));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.course_tab)).getChildAt(0)).getChildAt(1).performClick();
        // Switching tabs is asynchronous, so the test waits until the shown list's first row is
        // the second level's first module.
        AppDriver.waitFor(() -> "Unit1.逻辑力".equals(((TextView) row(shownList(main), 0).findViewById(R.id.tv_level_item)).getText().toString()), 5000);

        main.findViewById(R.id.fab).performClick();
        assertEquals(base + "introduction?type=1", AppDriver.started(WebViewActivity.class).getStringExtra("braintrain.intent.extra.WEBVIEW_URL"));
        row(shownList(main), 0).performClick();
        Bundle data = AppDriver.started(CourseActivity.class).getBundleExtra("data");
        assertEquals("21", data.getString("muduleId"));
        assertEquals("3", data.getString("ageRange"));
    }

    @Test
    public void aLoggedOutTapAsksToLogIn() throws Exception {
        // No login: the tap opens a login prompt dialog and starts no activity.
        Activity main = courseTab(AppDriver.launchMain());
        row(shownList(main), 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录后才能学习哦", ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Opens the course tab of the main screen and waits for its levels. */
    static Activity courseTab(Activity main) {
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        // Waits for a bound row rather than the list alone, since shownList can be null while the
        // pager lays out.
        AppDriver.waitFor(() -> shownList(main) != null && shownList(main).getChildCount() > 0, 10000);
        return main;
    }

    /** The module list of the pager's current tab. */
    static RecyclerView shownList(Activity main) {
        // Collects every module list under the pager, since the pager keeps its neighbouring pages
        // attached as well.
        ViewPager pager = main.findViewById(R.id.course_vp);
        for (RecyclerView list : lists(pager, new ArrayList<RecyclerView>())) {
            View page = list;
            // Climbs from the list to the pager's direct child, the page whose position is
            // compared.
            while (page.getParent() != pager) {
                page = (View) page.getParent();
            }
            // ViewPager lays page i out at left = i × width, so the current page is the one at
            // currentItem × width; with a 1080 px pager, item 1 is the page at 1080.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return list;
            }
        }
        return null;
    }

    /**
     * Depth-first search: a view with the list id is collected and not searched further.
     */
    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (view.getId() == R.id.recyler_course_tab) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The row of an adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling first makes the list bind the row; an off-screen position has no holder, and
        // the wait gives it up to 2 s to appear.
        list.scrollToPosition(position);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
