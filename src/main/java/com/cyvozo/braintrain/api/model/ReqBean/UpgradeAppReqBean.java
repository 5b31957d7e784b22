/*
 * Request body for the upgrade check, filled by its two setters and read by no getter here; unset
 * fields stay null.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

/**
 * 升级检查: platform tag and installed version name.
 */
public class UpgradeAppReqBean {
    private String platform;
    private String appVersion;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
