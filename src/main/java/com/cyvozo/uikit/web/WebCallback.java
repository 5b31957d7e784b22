/*
 * Receives what UIWebView forwards: jump requests from page JavaScript through JsBridge, and page
 * titles from UIWebChromeClient.
 */
package com.cyvozo.uikit.web;

public interface WebCallback {

    /**
     * 接收网页请求跳转应用页面
     *
     * @param targetCode 目标跳转页面代号
     * @param data       数据
     */
    void onJumpRequested(int targetCode, String data);

    /**
     * 接收网页标题变更
     *
     * @param title 网页标题
     */
    void onTitleReceived(String title);
}
