/*
 * Debug logging that writes only after a tracker has been registered and reports logging as on;
 * before setTracker runs, every message is dropped.
 */
package com.cyvozo.tracker2.am.base.util;

import android.util.Log;

import com.cyvozo.tracker2.am.base.ZMTracker;

public class Logger {
    private static ZMTracker tracker;

    public static void setTracker(ZMTracker tracker) {
        Logger.tracker = tracker;
    }

    public static void log(String msg) {
        try {
            if (tracker != null && tracker.isLogOn()) {
                Log.d("zmtracker2", msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
