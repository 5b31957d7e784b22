/*
 * Plain data holder for one tracking event, written by Gson under the snake_case names given in
 * its SerializedName annotations. Every value except recordId and trackerType is a String,
 * including times, sizes and duration, so any formatting must happen before a value is set. It can
 * be filled through the all-fields constructor or through the empty constructor plus setters. Four
 * fields have getters but no setters, so only the full constructor or reflection such as Gson
 * deserialization gives them values.
 */
package com.cyvozo.tracker2.am.base.net;

import com.google.gson.annotations.SerializedName;

public class TrackEvent {
    /**
     * Public field with no annotation, so Gson writes it under its Java name recordId; with Gson's
     * default settings, a null value is left out of the JSON.
     */
    public Long recordId;
    /**
     * No setter exists for this field; only the full constructor or reflection assigns it.
     */
    @SerializedName("lib_version")
    private String libVersion;

    /**
     * Primitive int, so it always appears in the JSON and reads 0 when never set, while the String
     * fields default to null.
     */
    @SerializedName("tracker_type")
    private int trackerType;

    /**
     * With Gson's default settings, a null String in this field or any below is left out of the
     * output rather than written as null.
     */
    @SerializedName("user_id")
    private String userId;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("app_id")
    private String appId;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * Timestamp carried as text; this class never parses it or checks its format.
     */
    @SerializedName("event_time_start")
    private String eventTimeStart;

    @SerializedName("event_id")
    private String eventId;

    @SerializedName("event_type")
    private String eventType;

    /**
     * event_value and event_para are stored as given, with no check on length or content.
     */
    @SerializedName("event_value")
    private String eventValue;

    @SerializedName("event_para")
    private String eventPara;

    @SerializedName("platform")
    private String platform;

    @SerializedName("channel_id")
    private String channelId;

    /**
     * time_start and time_end are separate Strings; nothing here makes the end come after the
     * start.
     */
    @SerializedName("time_start")
    private String timeStart;

    @SerializedName("time_end")
    private String timeEnd;

    @SerializedName("os")
    private String os;

    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("os_language")
    private String osLanguage;

    /**
     * Screen sizes are Strings, like the "$screen_width" and "$screen_height" values that
     * EventProperties builds, so a numeric width must be turned into text first.
     */
    @SerializedName("screen_width")
    private String screenWidth;

    @SerializedName("screen_height")
    private String screenHeight;

    @SerializedName("network_type")
    private String networkType;

    /**
     * Its getter and setter sit near the end of the class rather than beside networkType.
     */
    @SerializedName("network_ip")
    private String networkIp;

    @SerializedName("app_version")
    private String appVersion;

    @SerializedName("device_manufacturer")
    private String deviceManufacturer;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("screen_view")
    private String screenView;

    @SerializedName("page_id")
    private String pageId;

    @SerializedName("page_name")
    private String pageName;

    /**
     * The refer_page pair is a separate id and name, set apart from page_id and page_name.
     */
    @SerializedName("refer_page_id")
    private String referPageId;

    @SerializedName("refer_page_name")
    private String referPageName;

    /**
     * Duration is a String as well, so its unit is decided by whoever sets it.
     */
    @SerializedName("duration")
    private String duration;

    /**
     * content, link_url and expand have getters only, like lib_version.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("link_url")
    private String linkUrl;

    @SerializedName("expand")
    private String expand;

    /**
     * sdk_version is a field of its own, separate from lib_version, and both can be set.
     */
    @SerializedName("sdk_version")
    private String sdkVersion;

    /**
     * Takes all 36 fields by position, in the order they are declared. Because 34 of the
     * parameters are Strings, swapping two arguments still compiles and puts values under the
     * wrong JSON keys.
     */
    public TrackEvent(Long recordId, String libVersion, int tracker_type, String user_id, String device_id,
                      String app_id, String session_id, String event_time_start, String event_id,
                      String event_type, String event_value, String event_para, String platform,
                      String channel_id, String time_start, String time_end, String os,
                      String os_version, String os_language, String screen_width, String screen_height,
                      String network_type, String network_ip, String app_version, String device_manufacturer,
                      String device_model, String screen_view, String page_id, String page_name,
                      String referPageId,String referPageName,String duration, String content,
                      String linkUrl, String expand, String sdkVersion) {
        this.recordId = recordId;
        this.libVersion = libVersion;
        this.trackerType = tracker_type;
        this.userId = user_id;
        this.deviceId = device_id;
        this.appId = app_id;
        this.sessionId = session_id;
        this.eventTimeStart = event_time_start;
        this.eventId = event_id;
        this.eventType = event_type;
        this.eventValue = event_value;
        this.eventPara = event_para;
        this.platform = platform;
        this.channelId = channel_id;
        this.timeStart= time_start;
        this.timeEnd = time_end;
        this.os = os;
        this.osVersion = os_version;
        this.osLanguage = os_language;
        this.screenWidth = screen_width;
        this.screenHeight = screen_height;
        this.networkType = network_type;
        this.networkIp = network_ip;
        this.appVersion = app_version;
        this.deviceManufacturer = device_manufacturer;
        this.deviceModel = device_model;
        this.screenView = screen_view;
        this.pageId = page_id;
        this.pageName = page_name;
        this.referPageId = referPageId;
        this.referPageName = referPageName;
        this.duration = duration;
        this.content = content;
        this.linkUrl = linkUrl;
        this.expand = expand;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Leaves every String null, recordId null and trackerType 0; Gson can also use it when reading
     * JSON into this class.
     */
    public TrackEvent() {
    }

    public Long getRecordId() {
        return recordId;
    }

    /**
     * recordId is also public, so code can change it directly as well as through this setter.
     */
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public int getTrackerType() {
        return trackerType;
    }

    public void setTrackerType(int tracker_type) {
        this.trackerType = tracker_type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String user_id) {
        this.userId = user_id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String device_id) {
        this.deviceId = device_id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String app_id) {
        this.appId = app_id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String session_id) {
        this.sessionId = session_id;
    }

    public String getEventTimeStart() {
        return eventTimeStart;
    }

    public void setEventTimeStart(String event_time_start) {
        this.eventTimeStart = event_time_start;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String event_id) {
        this.eventId = event_id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String event_type) {
        this.eventType = event_type;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String event_value) {
        this.eventValue = event_value;
    }

    public String getEventPara() {
        return eventPara;
    }

    public void setEventPara(String event_para) {
        this.eventPara = event_para;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channel_id) {
        this.channelId = channel_id;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String time_start) {
        this.timeStart = time_start;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String time_end) {
        this.timeEnd = time_end;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String os_version) {
        this.osVersion = os_version;
    }

    public String getOsLanguage() {
        return osLanguage;
    }

    public void setOsLanguage(String os_language) {
        this.osLanguage = os_language;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screen_width) {
        this.screenWidth = screen_width;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screen_height) {
        this.screenHeight = screen_height;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String network_type) {
        this.networkType = network_type;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String app_version) {
        this.appVersion = app_version;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String device_manufacturer) {
        this.deviceManufacturer = device_manufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String device_model) {
        this.deviceModel = device_model;
    }

    public String getScreenView() {
        return screenView;
    }

    public void setScreenView(String screen_view) {
        this.screenView = screen_view;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String page_id) {
        this.pageId = page_id;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String page_name) {
        this.pageName = page_name;
    }

    public String getReferPageId() {
        return referPageId;
    }

    public void setReferPageId(String referPageId) {
        this.referPageId = referPageId;
    }

    public String getReferPageName() {
        return referPageName;
    }

    public void setReferPageName(String referPageName) {
        this.referPageName = referPageName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getContent() {
        return content;
    }

    /**
     * No setter exists for linkUrl or expand below, so these getters return null unless the full
     * constructor or Gson set a value.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public String getExpand() {
        return expand;
    }

    public String getNetworkIp() {
        return networkIp;
    }

    public void setNetworkIp(String networkIp) {
        this.networkIp = networkIp;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
