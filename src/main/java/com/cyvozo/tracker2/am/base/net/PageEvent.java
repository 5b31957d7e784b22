/*
 * Holds one page visit as public fields: the page's id, name and label, the page it came from, its
 * start time and its duration. copy() returns a new instance with every field assigned from this
 * one.
 */
package com.cyvozo.tracker2.am.base.net;

/**
 * 页面事件：页面id、名称、来源页面、开始时间和停留时长(秒)
 */
public class PageEvent {
    public String pageId;
    public String pageName;
    public String pageLabel;
    public String referPageId;
    public String referPageName;
    public long startTime;
    public long duration;

    public PageEvent copy() {
        PageEvent page = new PageEvent();
        page.pageId = pageId;
        page.pageName = pageName;
        page.pageLabel = pageLabel;
        page.referPageId = referPageId;
        page.referPageName = referPageName;
        page.startTime = startTime;
        page.duration = duration;
        return page;
    }
}
