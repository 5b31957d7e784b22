/*
 * Launch screen that sets the network request id and makes sure an RSA public key is stored. It
 * then forwards to GuideActivity on first install, or to MainActivity otherwise. With a stored key
 * it navigates at once; without one it waits for the fetch reply in handlePubKey, which navigates
 * whatever the outcome.
 */
package com.cyvozo.braintrain.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.braintrain.token.TokenPresenter;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.netlib.RespBean.StringRespBean;
import com.cyvozo.netlib.ServiceGenerator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 曝光页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the key fetch so that request already carries the session's request id.
        initRequestId();

        setContentView(R.layout.activity_splash);

        if (TextUtils.isEmpty(PreferenceHelper.getRsaPubKey())) {
            // The literal tag must match the one handlePubKey checks.
            TokenPresenter.getInstance().fetchPubKey("SplashActivity");
        } else {
            navigateNext();
        }
    }

    private void initRequestId() {
        ServiceGenerator.setRequestId(UserSession.getInstance().getRequestId());
    }

    private void navigateNext() {
        Intent intent = new Intent();
        // The first-install flag is cleared before navigating, so the guide is shown only once.
        if (PreferenceHelper.isFirstInstalled()) {
            PreferenceHelper.saveBoolean("first_installed", false);
            intent.setClass(this, GuideActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        AppUtil.fixInputMethodLeak(this);
        super.onDestroy();
    }

    /**
     * The key is saved only for this tag, a code of "0" and non-empty data. navigateNext runs for
     * every StringRespBean received, including failures and other tags, so the splash screen does
     * not wait after a failed fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePubKey(StringRespBean response) {
        if (response.getTag().equals("SplashActivity")) {
            if (response.getCode().equals("0")) {
                if (!TextUtils.isEmpty(response.getData())) {
                    EncryptUtils.setPubkey(response.getData());
                    PreferenceHelper.saveString("key_rsa_pub_key", response.getData());
                }
            } else {
                AppUtil.showToast("网络异常，请检查网络设置");
            }
        }
        Log.d("ssx",UserSession.getInstance().getUserInfo().toString());
        navigateNext();
    }
}
