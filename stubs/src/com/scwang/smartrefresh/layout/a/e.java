package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.b.b;
import com.scwang.smartrefresh.layout.b.c;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the refresh header as
 * PullRefreshHeader implements it and SmartRefreshLayout calls it.
 */
public interface e {
    View getView();

    c getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Once laid out, with the header height and the furthest pull. */
    void a(g kernel, int height, int maxDragHeight);

    /** Horizontal finger travel while pulling (not reported by the stand-in). */
    void a(float percentX, int offsetX, int offsetMax);

    /** A refresh starts. */
    void a(h refreshLayout, int height, int maxDragHeight);

    /** A refresh ends; returns how many ms the header stays before it slides away. */
    int a(h refreshLayout, boolean success);

    /** Whether the header follows horizontal travel. */
    boolean a();

    void a(h refreshLayout, b oldState, b newState);

    /** The finger pulls the header down to offset (percent of its height). */
    void c(float percent, int offset, int height, int maxDragHeight);

    /** The header slides back on its own to offset. */
    void d(float percent, int offset, int height, int maxDragHeight);
}
