/*
 * Forwards button events to the shared tracker singleton.
 */
package com.cyvozo.tracker2.am.base;

/**
 * 对外门面
 */

public class TrackerFacade {

    public static void trackEvent(String event) {
        ZMTracker.getInstance().trackEvent(event);
    }

}
