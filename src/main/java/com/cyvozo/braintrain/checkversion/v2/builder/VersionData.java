/*
 * Holds the new version's download URL; create and the chained setter build it in one expression,
 * and the URL stays null until set.
 */
package com.cyvozo.braintrain.checkversion.v2.builder;

/**
 * 新版本的信息
 */
public class VersionData {

    private String downloadUrl;

    public static VersionData create() {
        return new VersionData();
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public VersionData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }
}
