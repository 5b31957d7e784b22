/*
 * Result of the upgrade check: where to download the APK, the change notes and the force-update
 * threshold.
 */
package com.cyvozo.braintrain.api.model.RespBean.item;

import java.util.List;

/**
 * 升级信息: minForceUpdate of 100 or more forces the update.
 */
public class UpgradeAppInfo {
    private String apkUrl;
    private List<String> updateLogs;
    /**
     * With the threshold of 100, a value of 99 leaves the update optional.
     */
    private int minForceUpdate;

    public String getApkUrl() {
        return apkUrl;
    }

    public List<String> getUpdateLogs() {
        return updateLogs;
    }

    public int getMinForceUpdate() {
        return minForceUpdate;
    }
}
