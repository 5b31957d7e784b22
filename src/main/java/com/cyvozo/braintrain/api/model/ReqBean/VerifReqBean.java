/*
 * Request body asking for an SMS code: the mobile plus the three captcha values challenge, seccode
 * and validate, each set separately; any left unset stays null.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

/**
 * 获取验证码: the encrypted phone and the captcha result.
 */
public class VerifReqBean {
    private String mobile;
    private String challenge;
    private String seccode;
    private String validate;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }
}
