package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the refresh layout as its header and
 * footer see it and as the refresh listener gets it. The app calls nothing on it.
 */
public interface RefreshLayout {
}
