/*
 * A Scroller that ignores any requested duration, so every scroll started through either
 * startScroll overload runs for 800 ms.
 */
package com.cyvozo.braintrain.ui.view.flashview;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    /**
     * The duration each scroll uses, in milliseconds. The duration argument passed in is
     * discarded.
     */
    private int duration = 800;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy,this.duration);
    }
}
