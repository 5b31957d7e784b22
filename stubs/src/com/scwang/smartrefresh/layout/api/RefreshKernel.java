package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the layout handed to a header when it
 * is set up. The app calls nothing on it.
 */
public interface RefreshKernel {
}
