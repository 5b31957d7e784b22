/*
 * Response whose data bundles an access token, a firstLogin string and a UserInfo object, with one
 * getter and setter per field and no checks.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.netlib.RespBean.BaseRespBean;

public class LoginRespBean extends BaseRespBean<LoginRespBean.DataBean> {

    public static class DataBean {
        private String accessToken;
        /**
         * Held as a String, not a boolean, so callers compare its text and must handle null.
         */
        private String firstLogin;

        /**
         * Null until set, so callers check it before reading user fields.
         */
        private UserInfo userInfo;


        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getFirstLogin() {
            return firstLogin;
        }

        public void setFirstLogin(String firstLogin) {
            this.firstLogin = firstLogin;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
