package com.geetest.sdk.Bind;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the Geetest captcha SDK (a sign-in service, not served): the listener as
 * LoginActivity implements it.
 */
public interface GT3GeetestBindListener {
    void gt3CloseDialog(int num);

    /** Extra parameters for the init request. */
    Map<String, String> gt3CaptchaApi1();

    /** The init parameters the captcha starts from. */
    void gt3FirstResult(JSONObject jsonObject);

    void gt3DialogReady();

    void gt3GeetestStatisticsJson(JSONObject statisticsJson);

    /** True: the app checks the result itself through gt3GetDialogResult(boolean, String). */
    boolean gt3SetIsCustom();

    void gt3GetDialogResult(String result);

    /** The solved captcha as JSON: geetest_challenge, geetest_validate, geetest_seccode. */
    void gt3GetDialogResult(boolean status, String result);

    /** Extra parameters for the validate request. */
    Map<String, String> gt3SecondResult();

    void gt3DialogSuccessResult(String result);

    void gt3DialogOnError(String error);
}
