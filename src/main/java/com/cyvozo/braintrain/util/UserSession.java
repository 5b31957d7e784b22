/*
 * Holds the current user in memory, loaded from UserDatabase on the first getInstance call.
 * setUserInfo and logout both write their change through to the database. logout also clears the
 * ServiceGenerator cache and stores a new UserInfo.
 */
package com.cyvozo.braintrain.util;

import android.text.TextUtils;

import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.netlib.ServiceGenerator;

public class UserSession {

    private static UserSession instance;
    private static UserInfo userInfo;

    private UserSession() {
    }

    /**
     * userInfo is static but only filled here, so getInstance must run before the other methods; a
     * missing stored user becomes a new UserInfo, not null.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            userInfo = UserDatabase.getInstance().loadUser();
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        UserSession.userInfo = userInfo;
        UserDatabase.getInstance().saveUser(userInfo);
    }

    public String getChildId() {
        return userInfo.getChildId();
    }

    public String getAccessToken() {
        // Null and empty tokens both become "", so isLoggedIn needs only an emptiness test.
        return TextUtils.isEmpty(userInfo.getAccessToken()) ? "" : userInfo.getAccessToken();
    }

    public String getRequestId() {
        return TextUtils.isEmpty(userInfo.getRequestId()) ? "" : userInfo.getRequestId();
    }

    //判断是否已登录
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    public void logout() {
        clearSession();
    }

    private void clearSession() {
        ServiceGenerator.clearCache();
        userInfo = new UserInfo();
        UserDatabase.getInstance().saveUser(userInfo);
    }


}
