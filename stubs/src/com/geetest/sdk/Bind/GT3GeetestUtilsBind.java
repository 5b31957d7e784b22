package com.geetest.sdk.Bind;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Geetest captcha SDK (a sign-in service, not served): only the members this app
 * calls. No dialog is shown: the captcha counts as solved at once, and the listener gets
 * geetest_challenge = the challenge of the init parameters, geetest_validate = that challenge
 * reversed and geetest_seccode = validate + "|seccode", which the stand-in server checks.
 */
public class GT3GeetestUtilsBind {
    private static final String TAG = "GT3GeetestUtilsBind";
    private JSONObject api1Json;

    public GT3GeetestUtilsBind(Context context) {
    }

    public void setDebug(boolean debug) {
    }

    /**
     * Like setWebviewTimeout, takes the value and ignores it; the SDK applies its timeouts to its
     * requests and web view.
     */
    public void setTimeout(int timeoutMs) {
    }

    public void setWebviewTimeout(int timeoutMs) {
    }

    public void showLoadingDialog(Context context, String message) {
        Log.i(TAG, "showLoadingDialog");
    }

    public void setDialogTouch(boolean touchOutside) {
    }

    /**
     * Sets the init parameters (success, challenge, gt) the app got from its server.
     */
    public void gtSetApi1Json(JSONObject json) {
        this.api1Json = json;
    }

    /**
     * Solves the captcha of the init parameters (those set by gtSetApi1Json, else api1) and
     * answers listener at once.
     */
    public void getGeetest(Activity activity, String captchaUrl, String validateUrl, JSONObject api1,
                           GT3GeetestBindListener listener) {
        // captchaUrl and validateUrl are never requested here, while the SDK uses them for its own
        // server calls.
        JSONObject params = api1Json != null ? api1Json : api1;
        listener.gt3FirstResult(params);
        listener.gt3DialogReady();
        String challenge = params.optString("challenge");
        String validate = new StringBuilder(challenge).reverse().toString();
        JSONObject result = new JSONObject();
        try {
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", validate);
            result.put("geetest_seccode", validate + "|seccode");
        } catch (JSONException e) {
            listener.gt3DialogOnError(e.toString());
            return;
        }
        if (listener.gt3SetIsCustom()) {
            listener.gt3GetDialogResult(true, result.toString());
        } else {
            listener.gt3GetDialogResult(result.toString());
        }
    }

    public void gt3TestFinish() {
        Log.i(TAG, "gt3TestFinish");
    }

    public void gt3TestClose() {
        Log.i(TAG, "gt3TestClose");
    }

    public void cancelUtils() {
        Log.i(TAG, "cancelUtils");
    }
}
