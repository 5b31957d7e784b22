/*
 * Holds the statistics server settings: a debug base URL, a release base URL and a request path.
 * Each value is read and written only through its getter and setter, with no checks, and all three
 * start as null.
 */
package com.cyvozo.tracker2.am.base.net;

/**
 * 统计服务配置：调试和正式的上报地址，以及上报路径
 */
public class ServerConfig {
    private String debugUrl;
    private String releaseUrl;
    private String serverPath;

    public String getDebugUrl() {
        return debugUrl;
    }

    public void setDebugUrl(String debugUrl) {
        this.debugUrl = debugUrl;
    }

    public String getReleaseUrl() {
        return releaseUrl;
    }

    public void setReleaseUrl(String releaseUrl) {
        this.releaseUrl = releaseUrl;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }
}
