/*
 * Runs the startup token handshake on the splash layout. It asks for the public key, stores it,
 * then asks for a guest token and turns that token into the request id used by ServiceGenerator.
 * Replies arrive as event-bus events on the main thread. Because a StringRespBean reaches both
 * StringRespBean handlers, the tag decides which one acts.
 */
package com.cyvozo.braintrain.token;

import android.os.Bundle;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.model.RespBean.CompleteInfoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.UserInfoRespBean;
import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.braintrain.ui.activity.BaseActivity;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.netlib.RespBean.StringRespBean;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.utillib.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TokenActivity extends BaseActivity {
    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before setContentView. Its reply is delivered on the main thread, so
        // it can only be handled after onCreate returns.
        requestPubKey();
        setContentView(R.layout.activity_splash);
    }

    private void requestPubKey() {
        // handlePubKey stores the key and asks for the guest token
        TokenPresenter.getInstance().fetchPubKey(className);
    }

    @Override
    protected void onDestroy() {
        AppUtil.fixInputMethodLeak(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePubKey(StringRespBean bean) {
        // Both answers are StringRespBeans: the guest token's carries the tag "_1".
        if (!"_1".equals(bean.getTag()) && bean.getCode().equals("0")) {
            // The key is saved and handed to EncryptUtils before the guest token is requested,
            // because that request encrypts its payload through EncryptUtils.
            PreferenceHelper.saveString("key_rsa_pub_key", bean.getData());
            EncryptUtils.setPubkey(bean.getData());
            onKeyStored();
            requestGuestToken();
        }
    }

    private void requestGuestToken() {
        TokenPresenter.getInstance().fetchGuestToken("_1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGuestToken(StringRespBean bean) {
        // The data here is the token already decrypted by TokenPresenter. Example: token T at time
        // 1234 with random part 9XQ2 is encrypted from T:1234:9XQ2, so each reply yields a
        // different request id.
        if ("_1".equals(bean.getTag()) && bean.getCode().equals("0")) {
            ServiceGenerator.setRequestId(EncryptUtils.encrypt(bean.getData()
                    + ":"
                    + TokenUtils.getCurrentTimeMillis()
                    + ":"
                    + TokenUtils.randomAlphanumeric(4)));
        }
    }

    private void onKeyStored() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserInfo(UserInfoRespBean bean) {
        if (bean.getCode().equals("0")) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCompleteInfo(CompleteInfoRespBean bean) {
        if (bean.getCode().equals("0")) {
            // tokenOrigin serves as the AES key, so it needs at least 16 characters; otherwise
            // each decryptWithKey call returns null.
            String tokenOrigin = PreferenceHelper.getTokenOrigin();
            UserInfo userInfo = bean.getData().getUserInfo();
            AesCipher.decryptWithKey(userInfo.getMobile(), tokenOrigin);
            AesCipher.decryptWithKey(userInfo.getChildId(), tokenOrigin);
            AesCipher.decryptWithKey(userInfo.getUserId(), tokenOrigin);
            Logger.logDebug("111");
        }
    }
}
