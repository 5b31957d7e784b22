/*
 * Drives the course screen end to end under Robolectric. Each test logs a user in through
 * HomeTabTest and reaches the screen either from the course tab via openModule or from the home
 * screen's course title. It then waits until the lesson count shows and asserts on rows, dialogs,
 * toasts, scroll offsets and started intents. Rows come from CourseTabTest.row, which scrolls a
 * position into view first, so every check reads a bound view. Drawables are compared by the
 * resource id that Robolectric's shadow records for them, and the timed offer is checked by
 * advancing the main looper with AppDriver.idle.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.braintrain.api.model.RespBean.CourseProductRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseVideoRespBean;
import com.cyvozo.braintrain.ui.activity.CourseActivity;
import com.cyvozo.braintrain.ui.activity.CourseContentActivity;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course screen: lessons, their lock states, the to-buy dialog, the module drawer, the backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class CourseScreenTest extends AppDriver.LoggedOutCase {

    @Test
    public void anOpenModuleShowsItsLessonsTheirLocksAndOpensTheLesson() throws Exception {
        // Level tab 0, module 0, with the flag passed to loggedInMain set, so one of the four
        // lessons counts as unlocked and the count reads 1/4.
        Activity course = openModule("13844440001", 0, 0, true);
        RecyclerView lessons = course.findViewById(R.id.rcl_course);
        assertEquals("1/4课", AppDriver.text(course, R.id.tv_course_num));
        assertEquals("观察力", AppDriver.text(course, R.id.tv_right_courseName));
        // The to-buy offer would appear 300 ms after the lessons load, so idling that long first
        // is what gives the no-dialog check its meaning.
        AppDriver.idle(300);
        assertNull(ShadowDialog.getLatestDialog()); // its first lesson is bought
        // the last unlocked lesson is selected: white dots up to it, green (3-6) after it
        View first = CourseTabTest.row(lessons, 0);
        // Row 0 has nothing before it, so its left dot is hidden; its right dot and the running
        // hand animation mark it as the selected lesson.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_dot_left).getVisibility());
        assertEquals(R.drawable.img_dot_right, image(first, R.id.iv_dot_right));
        assertTrue(((SVGAImageView) first.findViewById(R.id.svga_item_hand)).isAnimating());
        assertEquals(R.drawable.img_dot_left, image(CourseTabTest.row(lessons, 1), R.id.iv_dot_left));
        // The 3-6 level draws lesson titles green; the tablet test expects blue for the 6-9 level.
        assertEquals(course.getResources().getColor(R.color.green_3a8c36),
                ((TextView) first.findViewById(R.id.tv_course_content_item)).getCurrentTextColor());
        // background reads row 0 of each layer's adapter, so these two checks cover the tree and
        // sky art picked for the 3-6 level.
        assertEquals(R.drawable.img_tree_3_6, background((RecyclerView) course.findViewById(R.id.scrollImage)));
        assertEquals(R.drawable.img_sky_3_6, background((RecyclerView) course.findViewById(R.id.scrollImageSky)));
        RecyclerView tree = course.findViewById(R.id.scrollImage), sky = course.findViewById(R.id.scrollImageSky);
        // On the default configuration the sky repeats its art in four items, against six on the
        // xlarge tablet.
        assertEquals(4, sky.getAdapter().getItemCount());
        // parallax: the tree moves half of the lessons' travel, the sky 0.3 of it
        int treeAt = tree.computeHorizontalScrollOffset(), skyAt = sky.computeHorizontalScrollOffset();
        lessons.scrollBy(100, 0);
        assertEquals(treeAt + 50, tree.computeHorizontalScrollOffset());
        assertEquals(skyAt + 30, sky.computeHorizontalScrollOffset());

        // Row 1 sits behind an unfinished lesson, so the tap only toasts and opens nothing.
        CourseTabTest.row(lessons, 1).performClick();
        assertEquals("请先完成上一节课的学习", AppDriver.toast());
        // Row 3 is not online yet, so the tap shows a notice dialog instead of a toast, and its
        // confirm button closes it.
        CourseTabTest.row(lessons, 3).performClick();
        Dialog soon = ShadowDialog.getLatestDialog();
        assertEquals("本课程将会在9月1日上线，\n敬请期待", ((TextView) soon.findViewById(R.id.msg_tv)).getText().toString());
        soon.findViewById(R.id.confirm_tv).performClick();
        assertFalse(soon.isShowing());

        // Tapping the unlocked lesson starts CourseContentActivity with the lesson bean under
        // serializableKey and the course and module ids in the data bundle.
        CourseTabTest.row(lessons, 0).performClick();
        Intent lesson = AppDriver.started(CourseContentActivity.class);
        assertEquals("111", ((CourseProductRespBean.DataBean.CourseDTOSBean) lesson.getSerializableExtra("serializableKey")).getId());
        assertEquals("1", lesson.getBundleExtra("data").getString("cId"));
        assertEquals("11", lesson.getBundleExtra("data").getString("muduleId"));
    }

    @Test
    public void aNewUsersModuleOffersToBuyAfter300MsItsLessonsToastAndTheBoughtModuleOpens() throws Exception {
        // With the flag cleared no lesson is unlocked, so the count reads 0/4 and the screen
        // offers to buy.
        Activity course = openModule("13844440002", 0, 0, false);
        assertEquals("0/4课", AppDriver.text(course, R.id.tv_course_num));
        // The offer is posted 300 ms after the lessons arrive, so the test idles that long before
        // reading the latest dialog.
        AppDriver.idle(300);
        Dialog toBuy = ShadowDialog.getLatestDialog();
        assertTrue(toBuy.isShowing());
        assertEquals("购买课程后即可解锁全部课程", ((TextView) toBuy.findViewById(R.id.msg_tv)).getText().toString());
        toBuy.findViewById(R.id.confirm_tv).performClick();
        assertFalse(toBuy.isShowing());
        // With the offer dismissed, tapping a locked lesson only toasts the buy prompt.
        CourseTabTest.row((RecyclerView) course.findViewById(R.id.rcl_course), 1).performClick();
        assertEquals("购买课程后才能学习哦", AppDriver.toast());

        // back on the screen: the lessons come again, the offer 300 ms after them
        AppDriver.Events lessons = new AppDriver.Events();
        AppDriver.pauseAndResume(course);
        lessons.await(CourseProductRespBean.class, 10000);
        AppDriver.waitFor(() -> true, 0);
        // The two idles split the 300 ms delay: 250 ms after the answer the offer is not showing
        // yet, and at 350 ms it is.
        AppDriver.idle(250);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Each load builds a new dialog rather than showing the old instance again.
        assertTrue(ShadowDialog.getLatestDialog() != toBuy);
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.server().recordPurchase("13844440002", "11"); // the test's purchase: the first lesson opens
        // Resuming fetches the lessons again, and after the recorded purchase they report the
        // first lesson unlocked.
        AppDriver.pauseAndResume(course);
        AppDriver.waitFor(() -> "1/4课".equals(AppDriver.text(course, R.id.tv_course_num)), 10000);
        // Keeping the latest dialog before idling lets the identity check show that no new offer
        // appeared in the 300 ms.
        Dialog last = ShadowDialog.getLatestDialog();
        AppDriver.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() == last); // no offer
        // Listens for the video answer that opening the lesson should fetch; the test expects its
        // code to be "0".
        AppDriver.Events video = new AppDriver.Events();
        CourseTabTest.row((RecyclerView) course.findViewById(R.id.rcl_course), 0).performClick();
        assertTrue(AppDriver.next(5000) instanceof CourseContentActivity);
        assertEquals("0", video.await(CourseVideoRespBean.class, 10000).getCode());
    }

    @Test
    public void fromHomeTheDrawerIsFetchedByAgeOpensClosesAndPicksAModule() throws Exception {
        // The course title on home is tapped only once the home answer has made it visible.
        Activity main = HomeTabTest.loggedInMain("13844440003", true);
        AppDriver.waitFor(() -> main.findViewById(R.id.course_title).getVisibility() == View.VISIBLE, 10000);
        main.findViewById(R.id.course_title).performClick();
        Activity course = AppDriver.next(5000);
        // Four drawer items here: the header row plus the three modules of the user's level.
        RecyclerView drawer = course.findViewById(R.id.rcl_right);
        AppDriver.waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() == 4, 10000);
        assertEquals("课程体系", ((TextView) CourseTabTest.row(drawer, 0)).getText().toString());
        // Row 1 is the first module, the one named in the intent; a checked module is drawn white,
        // and the others gray, as the end of the test checks.
        assertEquals(white(course), itemColor(drawer, 1)); // the module of the intent is checked

        View title = course.findViewById(R.id.tv_right_courseName), touch = course.findViewById(R.id.v_touch);
        // dp_170 is the drawer's translationX when closed, and 0 when open.
        float closed = course.getResources().getDimension(R.dimen.dp_170);
        assertEquals(View.GONE, touch.getVisibility());
        title.performClick();
        // A second of idle lets the slide animation finish before translationX is read; the touch
        // overlay shows only while the drawer is open.
        AppDriver.idle(1000);
        assertEquals(View.VISIBLE, touch.getVisibility());
        assertEquals(0f, course.findViewById(R.id.drawerView).getTranslationX(), 0.5f);
        // Tapping the overlay closes the drawer and hides the overlay again.
        touch.performClick();
        AppDriver.idle(1000);
        assertEquals(View.GONE, touch.getVisibility());
        assertEquals(closed, course.findViewById(R.id.drawerView).getTranslationX(), 0.5f);

        title.performClick();
        // A module still being built toasts and closes the drawer but keeps the selected module's
        // name in the title.
        CourseTabTest.row(drawer, 3).performClick(); // 专注力 is being built
        assertEquals("课程正在建设中，敬请期待", AppDriver.toast());
        assertEquals(View.GONE, touch.getVisibility());
        assertEquals("观察力", AppDriver.text(course, R.id.tv_right_courseName));

        title.performClick();
        // Picking another module renames the title at once and reloads its lessons; that module
        // has two lessons, none unlocked, and the check mark moves to row 2.
        CourseTabTest.row(drawer, 2).performClick();
        assertEquals("记忆力", AppDriver.text(course, R.id.tv_right_courseName));
        AppDriver.waitFor(() -> "0/2课".equals(AppDriver.text(course, R.id.tv_course_num)), 10000);
        assertEquals(white(course), itemColor(drawer, 2));
        assertEquals(course.getResources().getColor(R.color.gray_777), itemColor(drawer, 1));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void sixToNineLessonsOnATabletGetTheirOwnArtAndColours() throws Exception {
        // Level tab 1 on an xlarge configuration; its first module has three lessons, one of them
        // unlocked.
        Activity course = openModule("13844440004", 1, 0, true);
        assertEquals("1/3课", AppDriver.text(course, R.id.tv_course_num));
        RecyclerView lessons = course.findViewById(R.id.rcl_course);
        RecyclerView tree = course.findViewById(R.id.scrollImage), sky = course.findViewById(R.id.scrollImageSky);
        assertEquals(R.drawable.img_tree_6_9, background(tree));
        assertEquals(R.drawable.img_sky_6_9, background(sky));
        assertEquals(6, sky.getAdapter().getItemCount()); // the tablet's sky
        assertEquals(R.drawable.img_ground, shadowOf(course.findViewById(R.id.iv_bg_grass).getBackground()).getCreatedFromResId());
        // The 6-9 level swaps the green dots and text for blue ones.
        assertEquals(R.drawable.img_bluedot_left, image(CourseTabTest.row(lessons, 1), R.id.iv_dot_left));
        assertEquals(course.getResources().getColor(R.color.blue_2C69CF),
                ((TextView) CourseTabTest.row(lessons, 0).findViewById(R.id.tv_course_content_item)).getCurrentTextColor());

    }

    // ------------------------------------------------------------------------------------ helpers

    /** Logs in, opens the course tab, picks a level and taps a module: the course screen it opens. */
    private static Activity openModule(String phone, int tab, int module, boolean bought) throws Exception {
        // Tab 0 is the level shown by default, so only the other levels need a click on the
        // strip's child.
        Activity main = CourseTabTest.courseTab(HomeTabTest.loggedInMain(phone, bought));
        if (tab > 0) {
            ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.course_tab)).getChildAt(0)).getChildAt(tab).performClick();
        }
        // module is an adapter position in the shown level's list.
        CourseTabTest.row(CourseTabTest.shownList(main), module).performClick();
        Activity course = AppDriver.next(5000);
        assertTrue(course instanceof CourseActivity);
        // The lesson count becomes visible once the lessons have loaded, so callers can assert on
        // it straight away.
        AppDriver.waitFor(() -> course.findViewById(R.id.tv_course_num).getVisibility() == View.VISIBLE, 10000);
        return course;
    }

    /**
     * The resource id the image's drawable was created from, as Robolectric's shadow records it.
     */
    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The layers draw their art as each item's background, and row 0 is taken as representative.
     */
    private static int background(RecyclerView layer) {
        return shadowOf(CourseTabTest.row(layer, 0).getBackground()).getCreatedFromResId();
    }

    /**
     * The label colour of a drawer row, which tells whether that module is the checked one.
     */
    private static int itemColor(RecyclerView drawer, int position) {
        return ((TextView) CourseTabTest.row(drawer, position).findViewById(R.id.tv_item_drawer)).getCurrentTextColor();
    }

    private static int white(Activity activity) {
        return activity.getResources().getColor(R.color.white);
    }
}
