/*
 * Logs to Android's Log. logDebug builds its tag from the calling class and method, prefixed by
 * the static, changeable TAG.
 */
package com.cyvozo.utillib;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {

    public static String TAG = "Logger";

    public static void logDebug(String msg) {
        Log.d(buildTag(getCallerOfCaller()), msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static String buildTag(StackTraceElement caller) {
        try {
            String callingClass = caller.getClassName();
            // For a frame with class com.a.Foo and method bar, this gives "Foo.bar()", and with
            // TAG "Logger" the tag is "Logger:Foo.bar()". A class name without a dot is kept
            // whole, since lastIndexOf returns -1.
            String tag = String.format("%s.%s()", callingClass.substring(callingClass.lastIndexOf(
                    ".") + 1),
                    caller.getMethodName());
            return TextUtils.isEmpty(TAG) ? tag : (TAG + ":" + tag);
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, e.toString());
        }
        return TAG;
    }

    private static StackTraceElement getCallerOfCaller() {
        // The fixed depth assumes that logDebug calls this method directly. Adding any method
        // between them changes which frame is reported.
        return Thread.currentThread().getStackTrace()[4];
    }
}
