/*
 * Collects analytics events in one lazily created tracker: setDebugMode, setServerPath and
 * setAppInfo configure it, and init stores the application context, sets the upload URLs, starts
 * networking, creates the sender and gathers device properties. Button, screen and page events
 * each become a TrackEvent with its own tracker type. Each is filled from the shared app
 * properties, the session id and the device properties, then handed to the sender. Pages are
 * chained, so each new page records the previous one as its referrer. Configuration must come
 * before init, and setDebugMode must come before setServerPath because the test suffix depends on
 * the mode.
 */
package com.cyvozo.tracker2.am.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvozo.tracker2.am.base.util.Logger;
import com.cyvozo.tracker2.am.base.util.NetworkUtils;
import com.cyvozo.tracker2.am.base.net.EventProperties;
import com.cyvozo.tracker2.am.base.net.PageEvent;
import com.cyvozo.tracker2.am.base.net.RetrofitManager;
import com.cyvozo.tracker2.am.base.net.SenderFactory;
import com.cyvozo.tracker2.am.base.net.ServerConfig;
import com.cyvozo.tracker2.am.base.net.TrackEvent;
import com.cyvozo.tracker2.am.base.net.UploadCallback;

import java.util.HashMap;
import java.util.Set;

/**
 * 统计工具类
 */

public class ZMTracker {

    /**
     * 调试模式设置
     */
    public enum DebugMode {
        /**
         * log关. DEBUG 关
         */
        LOG_OFF_DEBUG_OFF(false, false),

        /**
         * log开 DEBUG 关
         */
        LOG_ON_DEBUG_OFF(true, false),

        /**
         * log开 DEBUG 开
         */
        LOG_ON_DEBUG_ON(true, true);

        /**
         * When set, getUploadUrl returns the debug URL instead of the release URL.
         */
        private final boolean logEnabled;
        private final boolean debugEnabled;

        DebugMode(boolean logEnabled, boolean debugEnabled) {
            this.logEnabled = logEnabled;
            this.debugEnabled = debugEnabled;
        }

        boolean isLogEnabled() {
            return logEnabled;
        }

        boolean isDebugEnabled() {
            return debugEnabled;
        }

        @Override
        public String toString() {
            return "DebugMode{" + "log=" + logEnabled + ", debug=" + debugEnabled + '}';
        }
    }

    /**
     * The constant's name is stored as the platform app property by setAppInfo.
     */
    public enum Platform {
        AM,
        APAD
    }

    /**
     * Holds the one tracker made by getInstance; volatile so the double-checked locking there
     * cannot expose a partly constructed object to another thread.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static ZMTracker instance;
    /*调试模式*/
    private DebugMode debugMode = DebugMode.LOG_OFF_DEBUG_OFF;
    /*上下文*/
    private Context context;

    /**
     * Application context stored by init; null until init has run.
     */
    public Context getContext() {
        return context;
    }

    private static Gson gson;
    /**
     * Milliseconds at the last session start; null until markSessionStart runs, and in that case
     * getSessionId yields the text "null".
     */
    private Long sessionStart;

    /**
     * Created lazily by setServerPath or init; getUploadUrl and getServerPath need it to exist
     * first.
     */
    private ServerConfig config;
    /**
     * App-wide values written by setAppInfo and copied into every event by fillCommonFields.
     */
    private HashMap<String, String> globalProps = new HashMap<>();
    /**
     * Filled by init; while it is null, every send method returns without sending.
     */
    private EventProperties deviceProperties;

    /**
     * The page last passed to onPageStart, used as the referrer of the next one.
     */
    private PageEvent lastPage;

    private UploadCallback sender;

    public boolean isLogOn() {
        return debugMode.isLogEnabled();
    }

    public boolean isDebugOn() {
        return debugMode.isDebugEnabled();
    }

    /**
     * Log mode picks the debug URL; init sets both URLs to the same server value.
     */
    public String getUploadUrl() {
        return isLogOn() ? config.getDebugUrl() : config.getReleaseUrl();
    }

    public String getServerPath() {
        return config.getServerPath();
    }

    /**
     * 设置是否开启Debug模式
     */
    public ZMTracker setDebugMode(DebugMode debugMode) {
        this.debugMode = debugMode;
        // Returns the singleton for chaining; call it before setServerPath, whose suffix depends
        // on this mode.
        return instance;
    }


    /**
     * 设置app配置信息
     */
    public ZMTracker setAppInfo(Platform platform, String appId, String appVersion, String channelId) {
        // Stored under fixed keys that fillCommonFields maps onto event fields; empty values are
        // skipped there.
        globalProps.put("app_id", appId);
        globalProps.put("app_version", appVersion);
        globalProps.put("platform", platform.toString());
        globalProps.put("channelId", channelId);
        globalProps.put("$sdk", "3.0.0");
        return instance;
    }

    public ZMTracker init(Application context) {
        // Without a context nothing is set up and null is returned, so callers chaining on the
        // result must check it.
        if (context == null) {
            Log.e("", " context 没有完成配置！");
            return null;
        }
        // Keeps the application context rather than the given object, so the static singleton
        // holds only the application-wide context.
        this.context = context.getApplicationContext();
        if (debugMode == null) {
            Log.e("", " debugMode 没有完成配置！");
        }

        Logger.setTracker(this);

        // Missing configuration is only logged; init carries on regardless.
        if (config == null || TextUtils.isEmpty(config.getServerPath())) {
            Log.e("", " serverPath 没有完成配置！");
        }

        // The braintrain.server system property, if set, replaces the fallback; either way the
        // same value becomes both the debug and the release URL.
        String server = System.getProperty("braintrain.server", "http://tracking.example");
        setServerUrls(server, server);


        //网络框架初始化
        RetrofitManager.init(this);
        // Every built event is passed to this sender; it stays null until this line runs.
        sender = SenderFactory.create(context);

        // Collected once here; the send methods read the device id and other values from it under
        // keys such as $device_id.
        deviceProperties = new EventProperties();
        deviceProperties.collect(context);

        Logger.log("ZMTracker init finish");

        // 请求设备IP
        requestDeviceIp();
        return instance;
    }

    private boolean isTestMode() {
        // True for any mode except LOG_OFF_DEBUG_OFF, and also when no mode is set.
        return debugMode == null || debugMode.isDebugEnabled() || debugMode.isLogEnabled();
    }

    /**
     * 设置统计服务地址，测试模式下追加"_test"
     */
    public ZMTracker setServerPath(String serverPath) {
        if (config == null) {
            config = new ServerConfig();
        }
        // Example: after setDebugMode(LOG_ON_DEBUG_OFF), setServerPath("stats") stores
        // "stats_test"; with the default mode it stores "stats".
        if (isTestMode()) {
            config.setServerPath(serverPath + "_test");
        } else {
            config.setServerPath(serverPath);
        }
        return instance;
    }

    public static ZMTracker getInstance() {
        // The unsynchronized check avoids locking once the tracker exists; the second check stops
        // two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ZMTracker.class) {
                if (instance == null) {
                    instance = new ZMTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private ZMTracker() {
        // Each construction replaces the static Gson, which writes JSON without escaping HTML
        // characters such as < and >.
        gson = new GsonBuilder().disableHtmlEscaping().create();
    }


    /**
     * Creates the config if needed, as setServerPath does, then sets both URLs.
     */
    private ZMTracker setServerUrls(String trackUrl, String uploadUrl) {
        if (config == null) {
            config = new ServerConfig();
        }
        config.setDebugUrl(trackUrl);
        config.setReleaseUrl(uploadUrl);
        return instance;
    }

    /*
     * ==================================事件&埋点上报部分===============================================
     */
    /**
     * 发送按钮埋点
     */
    protected void trackEvent(String key) {
        // Button events carry no parameter, so eventPara ends up as an empty string.
        sendEvent(key, "");
    }

    /**
     * 发送页面按屏埋点
     */
    protected void trackScreen(String key) {
        sendScreenEvent(key);
    }

    /**
     * onPageStart
     */
    public void onPageStart(PageEvent pageEvent) {
        if (pageEvent == null) {
            return;
        }
        // Links the new page to the previous one, so a visit to A and then B reports A as B's
        // referrer.
        if (lastPage != null) { // 如果有上一个页面
            pageEvent.referPageId = lastPage.pageId;
            pageEvent.referPageName = lastPage.pageName;
        }
        this.lastPage = pageEvent.copy(); // 保存一份，有些对象要覆写
    }

    /**
     * onPageEnd
     */
    public void onPageEnd(PageEvent pageEvent) {
        if (pageEvent == null) {
            return;
        }
        // Counts whole seconds, truncated: a page shown for 2,500 ms gives 2.
        pageEvent.duration = (System.currentTimeMillis() - pageEvent.startTime) / 1000; // 计算停留时间
        sendPageEvent(pageEvent.copy());
    }

    /**
     * 一个session开始
     */

    protected void markSessionStart() {
        // Resets the session id for all later events and refreshes the device IP.
        sessionStart = System.currentTimeMillis();
        requestDeviceIp();
    }

    private String getSessionId() {
        // The id is the session start time as decimal text.
        return sessionStart + "";
    }

    private void requestDeviceIp() {
        NetworkUtils.requestDeviceIp();
    }

    /**
     * 填充公共字段
     *
     * @param trackEvent
     * @param isView 是否填充channelId
     */
    private void fillCommonFields(TrackEvent trackEvent, boolean isView) {
        // Only non-empty values are copied; keys without a matching branch are ignored.
        Set<String> keys = globalProps.keySet();
        for (String key : keys) {
            String value = globalProps.get(key);
            if (!TextUtils.isEmpty(value)) {
                if (key.equals("user_id")) {
                    trackEvent.setUserId(value);
                } else if (key.equals("app_id")) {
                    trackEvent.setAppId(value);
                } else if (key.equals("app_version")) {
                    trackEvent.setAppVersion(value);
                } else if (key.equals("platform")) {
                    trackEvent.setPlatform(value);
                } else if (isView && key.equals("channelId")) {
                    trackEvent.setChannelId(value);
                } else if (key.equals("$sdk")) {
                    // Writes the fixed version text rather than the stored value; setAppInfo
                    // stores the same text.
                    trackEvent.setSdkVersion("3.0.0");
                }
            }
        }
    }

    /**
     * 上报按钮事件的信息
     *
     * @param eventKey  事件类型
     * @param eventPara 事件参数
     */
    private void sendEvent(String eventKey, String eventPara) {
        if (instance == null) {
            return;
        }

        try {
            TrackEvent event = new TrackEvent();
            // Type 2 marks a button event; screen events use 1 and page events use 3.
            event.setTrackerType(2);
            fillCommonFields(event, false);
            event.setSessionId(getSessionId());
            // Start time is the current time in milliseconds, as text.
            event.setEventTimeStart(System.currentTimeMillis() + "");
            event.setEventId(eventKey);
            event.setNetworkIp(NetworkUtils.getDeviceIp());
            event.setEventType("0");
            event.setEventValue("1");
            if (!TextUtils.isEmpty(eventPara)) {
                event.setEventPara(eventPara);
            } else {
                event.setEventPara("");
            }
            //---------------------仅按钮上报------------------------------
            if (deviceProperties == null || deviceProperties.getProperties() == null) {
                return;
            }
            // Device properties exist only after init, so before init the event is dropped above
            // and the sender, still null then, is not reached.
            event.setDeviceId((String) deviceProperties.getProperties().get("$device_id"));

            sender.onEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报按屏事件
     *
     * @param screenView
     */
    private void sendScreenEvent(String screenView) {
        if (instance == null) {
            return;
        }

        try {
            TrackEvent event = new TrackEvent();
            event.setTrackerType(1);

            fillCommonFields(event, true);

            event.setNetworkType(NetworkUtils.getNetworkType(context));
            event.setNetworkIp(NetworkUtils.getDeviceIp());
            event.setSessionId(getSessionId());
            // The screen event spans from session start to now, both in milliseconds.
            event.setTimeStart(getSessionId());
            event.setScreenView(screenView);
            event.setTimeEnd(System.currentTimeMillis() + "");

            // As with button events, nothing is sent before init has collected device properties.
            if (deviceProperties == null || deviceProperties.getProperties() == null) {
                return;
            }
            // Screen events also carry OS, screen and device details from the collected
            // properties.
            event.setDeviceId((String) deviceProperties.getProperties().get("$device_id"));
            event.setOs((String) deviceProperties.getProperties().get("$os"));
            event.setOsVersion((String) deviceProperties.getProperties().get("$os_version"));
            event.setOsLanguage((String) deviceProperties.getProperties().get("$os_language"));
            event.setScreenWidth((String) deviceProperties.getProperties().get("$screen_width"));
            event.setScreenHeight((String) deviceProperties.getProperties().get("$screen_height"));
            event.setDeviceManufacturer((String) deviceProperties.getProperties().get("$device_manufacturer"));
            event.setDeviceModel((String) deviceProperties.getProperties().get("$device_model"));

            sender.onEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报页面埋点数据
     *
     * @param pageEvent
     */
    private void sendPageEvent(PageEvent pageEvent) {
        if (instance == null) {
            return;
        }

        try {
            TrackEvent event = new TrackEvent();
            event.setTrackerType(3);

            fillCommonFields(event, true);

            event.setPageId(pageEvent.pageId);
            event.setNetworkIp(NetworkUtils.getDeviceIp());
            event.setPageName(pageEvent.pageName);
            event.setReferPageId(pageEvent.referPageId);
            event.setReferPageName(pageEvent.referPageName);
            event.setSessionId(getSessionId());
            // Start time and duration come from the page event; onPageEnd has already set the
            // duration in seconds.
            event.setTimeStart(pageEvent.startTime + "");
            event.setDuration(pageEvent.duration + "");


            if (deviceProperties == null || deviceProperties.getProperties() == null) {
                return;
            }
            event.setDeviceId((String) deviceProperties.getProperties().get("$device_id"));

            sender.onEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
