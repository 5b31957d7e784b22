package com.cyvozo.tracker2.am.base.util;

import android.util.Log;

import com.cyvozo.tracker2.am.base.Tracker;

public class Logger {
    private static Tracker tracker;

    public static void setTracker(Tracker tracker) {
        Logger.tracker = tracker;
    }

    /**
     * Silent unless a tracker has been set and its log switch is on.
     */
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
