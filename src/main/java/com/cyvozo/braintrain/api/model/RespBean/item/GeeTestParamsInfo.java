/*
 * Parameters from the captcha's first step: a success flag, the challenge and the gt id, all
 * read-only once parsed.
 */
package com.cyvozo.braintrain.api.model.RespBean.item;

/**
 * 极验初始化参数 (api1)
 */
public class GeeTestParamsInfo {
    private int success;
    private String challenge;
    private String gt;

    public int getSuccess() {
        return success;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getGt() {
        return gt;
    }
}
