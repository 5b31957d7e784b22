/*
 * Runs the token network calls off the main thread. Their StringRespBean results are posted with
 * sendData, stamped with the caller's tag so subscribers can tell replies apart. fetchGuestToken
 * also owns the random code that links the request to the key used to decrypt the reply.
 */
package com.cyvozo.braintrain.token;

import com.cyvozo.braintrain.api.presenter.BasePresenter;
import com.cyvozo.netlib.RespBean.StringRespBean;

/**
 * 处理公钥、token、登录信息的presenter
 */
public class TokenPresenter extends BasePresenter {
    private static TokenPresenter instance = null;

    public static synchronized TokenPresenter getInstance() {
        if (instance == null) {
            instance = new TokenPresenter();
        }
        return instance;
    }

    private TokenPresenter() {
        super();
    }

    /**
     * 拉取公钥
     */
    public void fetchPubKey(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                StringRespBean respBean = RsaKeyService.getInstance().fetchPubKey();
                respBean.setTag(tag);
                sendData(respBean);
            }
        });
    }

    /**
     * 拉取游客token
     */
    public void fetchGuestToken(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                String randomCode = TokenUtils.randomAlphanumeric(4);
                StringRespBean respBean = GuestTokenService.getInstance().fetchGuestToken(randomCode);
                // The 4-character code goes to the server and, padded to 16 characters, becomes
                // the AES key: 7K2Q gives 7K2QABCDEFGHIJKL. The data becomes null if decryption
                // fails.
                String decrypted = AesCipher.decryptWithKey(respBean.getData(), TokenUtils.padToKeyLength(randomCode));
                respBean.setData(decrypted);
                respBean.setTag(tag);
                sendData(respBean);
            }
        });
    }

}
