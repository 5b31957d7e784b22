/*
 * Turns an activity's lifecycle callbacks into tracker calls. A counter shared by all observers
 * marks a new session when the first activity starts and sends a screen event when the last one
 * stops. Each resume opens a page event and each pause closes it with its duration. Start comes
 * before resume, so the session is marked before the page begins.
 */
package com.cyvozo.tracker2.am.base;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.cyvozo.tracker2.am.base.util.Logger;
import com.cyvozo.tracker2.am.base.net.PageEvent;

/**
 * 页面统计
 */
public class ZMTrackerActivityObserver implements LifecycleObserver {
    /**
     * Shared by every observer: A starts (1), B starts (2), A stops (1), B stops (0) and sends a
     * screen event for B.
     */
    private static int foregroundCount = 0;
    private Activity activity;
    private String activityName;

    private PageEvent currentPage;
    private String referrer;

    private String pageName;

    public ZMTrackerActivityObserver(Activity activity) {
        this(activity, "");
    }

    public ZMTrackerActivityObserver(Activity activity, String referrer) {
        this.activity = activity;
        this.activityName = activity.getLocalClassName();
        this.referrer = referrer;
    }

    /**
     * The page's name in its page events; the activity sets it before each resume.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    private void reportForeground() {
        ZMTracker.getInstance().markSessionStart();
    }

    /**
     * activity 可见，应该执行onActivityResume
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        currentPage = new PageEvent();
        currentPage.pageId = activityName;
        currentPage.pageName = pageName;
        // The referrer given at construction is stored as the page label.
        currentPage.pageLabel = referrer;
        currentPage.startTime = System.currentTimeMillis();
        ZMTracker.getInstance().onPageStart(currentPage);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        // If no resume has happened, currentPage is null and onPageEnd ignores it.
        ZMTracker.getInstance().onPageEnd(currentPage);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onActivityStart() {
        foregroundCount++;
        if (foregroundCount == 1) {
            Logger.log("ZMTracker to front");
            reportForeground();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onActivityStop() {
        foregroundCount--;
        if (foregroundCount == 0) {
            Logger.log("ZMTracker to back");
            ZMTracker.getInstance().trackScreen(activityName);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void clear() {
        activity = null;
    }
}
