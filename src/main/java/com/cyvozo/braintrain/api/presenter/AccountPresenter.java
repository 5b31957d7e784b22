/*
 * Runs account requests off the calling thread through a single shared instance: captcha
 * verification code, login, avatar upload, profile completion and user info. Each method schedules
 * a task on the background executor and calls the matching AccountService method. It then stamps
 * the response with the caller's tag and hands it to sendData, which posts it on EventBus. Results
 * therefore arrive asynchronously as events, and subscribers tell concurrent requests apart by the
 * tag.
 */
package com.cyvozo.braintrain.api.presenter;

import com.cyvozo.braintrain.api.model.RespBean.AvatarImgRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CompleteInfoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.LoginRespBean;
import com.cyvozo.braintrain.api.model.RespBean.UserInfoRespBean;
import com.cyvozo.braintrain.api.service.AccountService;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.netlib.RespBean.BooleanRespBean;

import java.io.File;

public class AccountPresenter extends BasePresenter {

    private static AccountPresenter instance = null;
    /**
     * Lazily creates the one instance, synchronized so that two threads calling at once cannot
     * each build their own.
     */
    public static synchronized AccountPresenter getInstance(){
        if(instance == null){
            instance = new AccountPresenter();
        }
        return instance;
    }

    private AccountPresenter() {

    }

    /**
     * 获取验证码
     * @param phone
     * @param challenge
     * @param seccode
     * @param validate
     */
    public void getVerificationCode(final String tag, final String phone, final String challenge, final String seccode, final String validate) {
        // The work runs on the background executor, so this method returns at once and the
        // response comes back only as an event.
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Only the phone number is encrypted. The captcha's challenge, seccode and validate
                // are sent as given.
                String encryptedPhone = EncryptUtils.encrypt(phone);
                BooleanRespBean respBean = AccountService.getInstance().getVerificationCode(encryptedPhone, challenge, seccode, validate);
                // The tag is set before sendData so that subscribers can match the event to this
                // call.
                respBean.setTag(tag);

                sendData(respBean);
            }
        });
    }

    /**
     * 登录
     * @param phone
     * @param code
     */
    public void onLogin(final String tag, final String phone, final String code) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                LoginRespBean data = AccountService.getInstance().onLogin(phone, code);
                data.setTag(tag);

                sendData(data);
            }
        });
    }

    /**
     * 上传头像
     */
    public void onUploadAvatarImg(final String tag, final File file) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The file is handed to the service as given, with no existence or size check
                // here.
                AvatarImgRespBean respBean = AccountService.getInstance().onUploadAvatarImg(file);
                respBean.setTag(tag);

                sendData(respBean);
            }
        });
    }

    /**
     * 完善用户信息
     * @param tag
     * @param nickName
     * @param gender
     * @param birthday
     * @param pic
     */
    public void onComplete(final String tag, final String nickName, final int gender, final String birthday, final String pic) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                CompleteInfoRespBean respBean = AccountService.getInstance().onComplete(nickName, gender, birthday, pic);
                respBean.setTag(tag);

                sendData(respBean);
            }
        });
    }

    /**
     * 获取用户信息
     * @param tag
     */
    public void getUserInfo(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // When no user is logged in the task ends without posting anything, so a caller
                // waiting for this tag receives no event at all.
                if (UserSession.getInstance().isLoggedIn()) {
                    UserInfoRespBean respBean = AccountService.getInstance().getUserInfo();
                    respBean.setTag(tag);

                    sendData(respBean);
                }
            }
        });
    }
}
