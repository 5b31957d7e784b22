package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the refresh listener.
 */
public interface c {
    void a_(RefreshLayout refreshLayout);
}
