/*
 * Translate is the only value here; the library also offers styles such as Scale and FixedBehind.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for the SmartRefreshLayout library (not served): how a header moves; the stand-in
 * layout moves it with the content (Translate).
 */
public enum SpinnerStyle {
    Translate
}
