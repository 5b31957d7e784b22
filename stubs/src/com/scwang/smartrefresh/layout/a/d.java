package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.b.b;
import com.scwang.smartrefresh.layout.b.c;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the load-more footer as
 * PullRefreshFooter implements it. The stand-in layout loads no more, so nothing calls it.
 */
public interface d {
    View getView();

    c getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void a(g kernel, int height, int maxDragHeight);

    void a(float percentX, int offsetX, int offsetMax);

    void a(h refreshLayout, int height, int maxDragHeight);

    int a(h refreshLayout, boolean success);

    boolean a();

    void a(h refreshLayout, b oldState, b newState);

    /** The finger pulls the footer up to offset. */
    void a(float percent, int offset, int height, int maxDragHeight);

    /** The footer slides back on its own to offset. */
    void b(float percent, int offset, int height, int maxDragHeight);
}
