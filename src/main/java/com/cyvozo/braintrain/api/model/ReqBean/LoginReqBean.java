/*
 * Request body for signing in, filled by setters; anything not set stays null.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

/**
 * 登录: phone and SMS code.
 */
public class LoginReqBean {
    private String mobile;
    private String code;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
