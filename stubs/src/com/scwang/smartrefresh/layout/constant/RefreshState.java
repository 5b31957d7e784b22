/*
 * Only four refresh states are kept here; the library's enum has more, such as Loading.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the refresh states.
 */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing
}
