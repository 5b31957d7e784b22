package com.cyvozo.braintrain.util2;

import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.token.AesCipher;
import com.cyvozo.braintrain.token.TokenUtils;
import com.cyvozo.netlib.utils.HttpUtil;

import java.net.URLEncoder;

public class ReportUrlBuilder {

    public static final String buildReportUrl(String courseId, String courseName, String courseTag) {
        //检测报告页地址参数：courseId、courseName、courseTag、token
        String urlTemplate = HttpUtil.getH5Host() + "reportforapp" +
                "?courseId=%1$s" +
                "&courseName=%2$s" +
                "&courseTag=%3$s" +
                "&token=%4$s";
        // courseName and courseTag must not be null, since encode throws on null. A null
        // courseId becomes the text "null".
        return String.format(urlTemplate, URLEncoder.encode(String.valueOf(courseId)),URLEncoder.encode(courseName), URLEncoder.encode(courseTag)
                ,URLEncoder.encode(AesCipher.encryptWithKey(UserSession.getInstance().getAccessToken(), TokenUtils.padToKeyLength(""))));
    }

}
