/*
 * A vertical, non-reversed LinearLayoutManager whose smoothScrollToPosition starts a custom
 * LinearSmoothScroller. That scroller stops with the target view centred in the list instead of at
 * an edge, and it moves at a fixed 0.2 ms per pixel.
 */
package com.cyvozo.braintrain.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 自定义LayoutManager，用于调控RecyclerView滚动的速度
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // A new scroller is created for each request, because a smooth scroller instance is used
        // for one run.
        RecyclerView.SmoothScroller smoothScroller = new SlowSmoothScroller(recyclerView.getContext());

        smoothScroller.setTargetPosition(position);

        startSmoothScroll(smoothScroller);

    }

    private class SlowSmoothScroller extends LinearSmoothScroller {

        SlowSmoothScroller(Context context) {
            super(context);
        }

        @Nullable
        @Override

        public PointF computeScrollVectorForPosition(int targetPosition) {

            // Delegates to the enclosing manager so that the direction follows this
            // LinearLayoutManager's orientation and layout.
            return ScrollSpeedLinearLayoutManger.this

                    .computeScrollVectorForPosition(targetPosition);

        }


        @Override

        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart,

                                    int boxEnd, int snapPreference) {

            // Moves the view's centre onto the box's centre, ignoring snapPreference: with a box
            // of 0 to 1000 and a view of 1200 to 1400, the result is 500 - 1300 = -800.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);

        }


        @Override

        protected int getHorizontalSnapPreference() {

            return SNAP_TO_START;

        }


        @Override

        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

            // A fixed 0.2 ms per pixel regardless of screen density, so 1000 px takes 200 ms.
            return 0.2f;

        }

    }

}
