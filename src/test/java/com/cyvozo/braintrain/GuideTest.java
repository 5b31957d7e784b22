/*
 * Drives the first-launch guide against the test server. Each case starts the server, marks the
 * install as fresh, launches the app and expects GuideActivity first. It then checks the per-page
 * dots, background colours and start button, that only a left fling on the last page opens
 * MainActivity, and that re-running the application's onCreate restores the server key stored by
 * that launch.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.braintrain.ui.activity.GuideActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.braintrain.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide of the first launch: three pages with their dots and colours, left only from the last page;
 * and the key that launch stored, used again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * The key EncryptUtils holds before anything replaces it, used later to put the process back
     * on the built-in key.
     */
    private static final String BUILT_IN_KEY = EncryptUtils.pubKey;
    private Activity guide;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        PreferenceHelper.saveBoolean("first_installed", true); // a fresh install for each case
        AppDriver.launch();
        // The first activity opened must be the guide, because of the flag set just above.
        guide = AppDriver.next(10000);
        assertTrue(guide instanceof GuideActivity);
        pager = guide.findViewById(R.id.viewPager);
    }

    @Test
    public void pagesDotsColoursAndTheStartButton() throws Exception {
        // The expected background per page index, as ARGB ints compared exactly against the
        // ColorDrawable.
        int[] colours = {0xFFFF5759, 0xFF9553F7, 0xFFFF8C0F};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            ViewGroup dots = guide.findViewById(R.id.tips);
            assertEquals(3, dots.getChildCount());
            for (int i = 0; i < 3; i++) {
                // Only the dot at the current page's index uses the selected drawable; for page 1
                // that is dot, selected, dot.
                assertEquals(i == page ? R.drawable.guide_img_selected_dot : R.drawable.guide_img_dot,
                        shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            }
            assertEquals(colours[page], ((ColorDrawable) guide.findViewById(R.id.colorAnimationView).getBackground()).getColor());
            // The start button is visible only on page 2, the last page, and gone on the others.
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, guide.findViewById(R.id.tv_go).getVisibility());
        }
        guide.findViewById(R.id.tv_go).performClick();
        assertTrue(AppDriver.next(5000) instanceof MainActivity);
    }

    @Test
    public void aLeftFlingLeavesOnlyFromTheLastPage() throws Exception {
        // From x 300 to x 40 is a leftward swipe.
        fling(300, 40); // first page: the guide stays
        assertFalse(guide.isFinishing());
        pager.setCurrentItem(2, false);
        fling(40, 300); // a right fling on the last page: still the guide
        assertFalse(guide.isFinishing());
        // Set again because the right fling may have moved the pager back to page 1.
        pager.setCurrentItem(2, false);
        fling(300, 40);
        assertTrue(AppDriver.next(5000) instanceof MainActivity);
    }

    @Test
    public void aRestartEncryptsWithTheStoredKey() {
        String stored = PreferenceHelper.getRsaPubKey();
        assertFalse(stored.isEmpty());
        EncryptUtils.setPubkey(BUILT_IN_KEY); // a new process starts with the built-in key
        // Runs the application's onCreate again the way a new process would; it must load the
        // stored key over the built-in one.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(stored, EncryptUtils.pubKey);
    }

    /**
     * Three events 10 ms apart along y 200: down at fromX, a move to the midpoint, up at toX. For
     * example, 300 → 170 → 40 is a fast 260 px swipe to the left.
     */
    private void fling(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }
}
