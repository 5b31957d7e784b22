package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for the SmartRefreshLayout library (not served): the refresh layout as its header and
 * footer see it. The app calls nothing on it.
 */
public interface h {
}
