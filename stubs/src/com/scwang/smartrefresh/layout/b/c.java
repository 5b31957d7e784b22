package com.scwang.smartrefresh.layout.b;

/**
 * Stand-in for the SmartRefreshLayout library (not served): how a header moves; the stand-in
 * layout moves it with the content (Translate).
 */
public enum c {
    Translate
}
