package com.scwang.smartrefresh.layout.b;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the refresh states.
 */
public enum b {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing
}
