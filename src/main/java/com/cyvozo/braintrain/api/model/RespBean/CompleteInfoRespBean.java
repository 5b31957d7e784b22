/*
 * Response to saving the profile; its data wraps the full UserInfo returned by the server rather
 * than just a status.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.netlib.RespBean.BaseRespBean;

/**
 * 完善信息: data holds the saved user info.
 */
public class CompleteInfoRespBean extends BaseRespBean<CompleteInfoRespBean.DataBean> {

    public static class DataBean {
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }
}
