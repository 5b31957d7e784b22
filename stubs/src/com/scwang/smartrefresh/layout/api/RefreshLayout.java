package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the layout handed to the refresh
 * listener.
 */
public interface RefreshLayout extends h {
}
