package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the refresh header as
 * PullRefreshHeader implements it and SmartRefreshLayout calls it.
 */
public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Once laid out, with the header height and the furthest pull. */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /** Horizontal finger travel while pulling (not reported by the stand-in). */
    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** A refresh starts. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** A refresh ends; returns how many ms the header stays before it slides away. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    /** Whether the header follows horizontal travel. */
    boolean isSupportHorizontalDrag();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** The finger pulls the header down to offset (percent of its height). */
    void onPulling(float percent, int offset, int height, int maxDragHeight);

    /** The header slides back on its own to offset. */
    void onReleasing(float percent, int offset, int height, int maxDragHeight);
}
