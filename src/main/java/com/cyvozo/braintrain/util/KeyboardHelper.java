/*
 * Scrolls a ScrollView up when the soft keyboard covers an input view, and back to the top when
 * the keyboard closes, animating each move over 250 ms. adjustForKeyboard works out the keyboard
 * height from the visible window frame on each call. The first time it sees the keyboard, it
 * stores the input's screen position and the scroll target in static fields. An optional warning
 * view is shown while the view is scrolled up and hidden when it scrolls back. reset clears both
 * cached values.
 */
package com.cyvozo.braintrain.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.cyvozo.braintrain.util2.DensityUtil;

public class KeyboardHelper {
    /**
     * Captured once and kept until reset, even if the layout later moves.
     */
    private static int[] inputLocation = null;
    private static int scrollOffset = 0;

    public static void adjustForKeyboard(final ScrollView scrollView, final View inputBox, final View warningTxt) {
        Rect r = new Rect();
        scrollView.getWindowVisibleDisplayFrame(r);
        if (inputLocation == null) {
            inputLocation = new int[2];
            inputBox.getLocationOnScreen(inputLocation);
        }
        int rootViewHeight = scrollView.getRootView().getHeight();
        // Root height minus the visible frame's bottom; more than 120 px counts as an open
        // keyboard.
        int keypadHeight = rootViewHeight - r.bottom;
        if (scrollOffset == 0 && keypadHeight > 120) {
            // Lifts the input's bottom edge plus dpToPx(5.0) above the keyboard. Example: input at
            // y 1500, height 100, root 1920, keypad 800 gives 1500 + 100 - 1120 = 480, plus the 5
            // dp.
            scrollOffset = inputLocation[1] + inputBox.getHeight() - (rootViewHeight - keypadHeight) + DensityUtil.dpToPx(5.0);
        }
        if (keypadHeight > 120) {
            if (scrollView.getScrollY() != scrollOffset) {
                if (null != warningTxt) {
                    warningTxt.setVisibility(View.VISIBLE);
                }
                animateScroll(scrollView, 0, scrollOffset);
            }
        } else {
            if (scrollView.getScrollY() != 0) {
                animateScroll(scrollView, scrollOffset, 0);
                if (null != warningTxt) {
                    warningTxt.setVisibility(View.GONE);
                }
            }
        }
    }

    private static void animateScroll(final ScrollView scrollView, int from, int to) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(250);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollView.scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        anim.start();
    }

    public static void hideKeyboard(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && act.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(act.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Both values are static and shared, so call this before adjusting for a different input or
     * screen.
     */
    public static void reset() {
        inputLocation = null;
        scrollOffset = 0;
    }
}
