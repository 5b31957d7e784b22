/*
 * Event carrying one flag that tells receivers whether user info should be refreshed; it is set at
 * construction and can be changed later.
 */
package com.cyvozo.braintrain.api.event;

public class UserInfoEvent extends BaseEvent<Object> {
    private boolean isRefreshUserInfo;

    public UserInfoEvent(boolean isRefreshUserInfo) {
        this.isRefreshUserInfo = isRefreshUserInfo;
    }

    public boolean isRefreshUserInfo() {
        return isRefreshUserInfo;
    }

    public void setRefreshUserInfo(boolean refreshUserInfo) {
        isRefreshUserInfo = refreshUserInfo;
    }
}
