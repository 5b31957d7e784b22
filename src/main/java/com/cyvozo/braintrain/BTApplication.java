/*
 * Starts app-wide services when the process is created and gives the rest of the code a static way
 * back to the application. onCreate sets up the tracker, restores a stored encryption key and
 * registers lifecycle callbacks that keep a list of live activities. exitApp later walks that list
 * to close the UI before killing the process. The static instance and the executor are shared by
 * all callers.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.tracker2.am.base.ZMTracker;
import com.cyvozo.netlib.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口: holds the single instance, the background executor that presenters run on, and the
 * list of open activities that exitApp finishes.
 */
public class BTApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance and getContext return null if they are called before
     * the application has been created.
     */
    private static BTApplication instance;

    /**
     * Presenters post their work here; results go back through EventBus.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Holds every activity between its onActivityCreated and onActivityDestroyed callbacks; only
     * those callbacks and exitApp touch it.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 统计：debug mode before the server path, which then gets its "_test" suffix
        ZMTracker.getInstance().setDebugMode(ZMTracker.DebugMode.LOG_ON_DEBUG_ON)
                .setServerPath("track")
                .setAppInfo(ZMTracker.Platform.AM, getPackageName(), AppUtil.getVersionName(), "")
                .init(this);
        // A key stored by an earlier run replaces the built-in one, so a restart encrypts with it.
        String pubKey = PreferenceHelper.getRsaPubKey();
        // A null or empty stored key leaves EncryptUtils' current key unchanged.
        if (!TextUtils.isEmpty(pubKey)) {
            EncryptUtils.setPubkey(pubKey);
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static BTApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Finishes every open activity, then ends the process.
     */
    public void exitApp() {
        // Iterates over a copy, so removals made by onActivityDestroyed never alter the list being
        // walked.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // finish only schedules each activity's teardown, and the process is killed straight
        // after.
        Process.killProcess(Process.myPid());
    }

    public String getDebugInfo() {
        // Returns two lines: the device info, then the host reported by HttpUtil.
        return AppUtil.getDeviceInfo() + "\n" + HttpUtil.getHost();
    }
}
