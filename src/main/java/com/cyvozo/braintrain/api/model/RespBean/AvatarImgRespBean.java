/*
 * Response to an avatar upload; the generic BaseRespBean wrapper carries a DataBean whose only
 * field is the image URL.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.netlib.RespBean.BaseRespBean;

/**
 * 上传头像: data holds the URL the uploaded image is served at.
 */
public class AvatarImgRespBean extends BaseRespBean<AvatarImgRespBean.DataBean> {

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
