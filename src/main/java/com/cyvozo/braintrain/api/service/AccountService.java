/*
 * Account calls: getting a login verification code, phone login, filling in profile details,
 * uploading an avatar and reading the user's info. Each one is a blocking Retrofit call made
 * through the nested Api interface. A caller gets the shared instance from getInstance and then
 * runs a method off the main thread. The method fills a request bean, turns it into a body with
 * the inherited encode, runs the call synchronously and passes the raw response to the inherited
 * handleResponse. Any exception goes to handleException instead, so every method returns a
 * response bean of its declared type rather than throwing.
 */
package com.cyvozo.braintrain.api.service;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.cyvozo.braintrain.api.model.ReqBean.CompleteInfoReqBean;
import com.cyvozo.braintrain.api.model.ReqBean.LoginReqBean;
import com.cyvozo.braintrain.api.model.ReqBean.VerifReqBean;
import com.cyvozo.braintrain.api.model.RespBean.AvatarImgRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CompleteInfoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.LoginRespBean;
import com.cyvozo.braintrain.api.model.RespBean.UserInfoRespBean;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.RespBean.BooleanRespBean;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.service.BaseService;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class AccountService extends BaseService<AccountService> {

    /**
     * Retrofit ties each method to a POST path, and the constructor builds the working object with
     * ServiceGenerator.createService. Three of these calls take a JSON body, the avatar upload is
     * multipart, and getUserInfo sends nothing.
     */
    public interface Api {

        /**
         * 获取验证码
         */
        @POST("/api/user/verificationCode/sendVerificationCodeApp")
        Call<BooleanRespBean> getVerifCode(@Body RequestBody requestBody);

        /**
         * 用户授权登陆
         */
        @POST("/api/user/app/user/bind")
        Call<LoginRespBean> onLogin(@Body RequestBody requestBody);

        /**
         * 完善信息
         */
        @POST("/api/user/app/user/saveUserInfo")
        Call<CompleteInfoRespBean> onComplete(@Body RequestBody requestBody);

        /**
         * 上传头像
         */
        @Multipart
        @POST("/api/user/file/updateAvatar")
        Call<AvatarImgRespBean> onUploadAvatarImg(@Part MultipartBody.Part file);

        /**
         * 查询用户信息
         */
        @POST("/api/user/app/user/getUserInfo")
        Call<UserInfoRespBean> getUserInfo();

    }

    /**
     * The shared instance is created on first use. getInstance builds it under the class lock and
     * checks for null a second time, so two threads that both pass the first check still create
     * only one.
     */
    private static AccountService instance;

    /**
     * A Retrofit proxy for Api, created again each time the AccountService constructor runs.
     */
    private Api api;

    public static AccountService getInstance() {
        if (instance == null) {
            synchronized (AccountService.class) {
                if (instance == null) {
                    instance = new AccountService();
                }
            }
        }
        // This runs on every getInstance call, not only the first one. Each caller that fetches
        // the instance therefore resets the inherited cache and request-limit settings before
        // using it.
        instance.clearCacheAndRequestLimitConfig();
        return instance;
    }

    public AccountService() {
        api = ServiceGenerator.createService(Api.class);
    }

    /**
     * 获取验证码
     */
    @WorkerThread
    public BooleanRespBean getVerificationCode(String mobile, String challenge, String seccode, String validate) {
        try {
            VerifReqBean reqBean = new VerifReqBean();
            reqBean.setMobile(mobile);
            reqBean.setChallenge(challenge);
            reqBean.setSeccode(seccode);
            reqBean.setValidate(validate);
            // encode turns the filled bean into the JSON request body. All four captcha-related
            // fields come from the caller unchanged.
            Call<BooleanRespBean> call = api.getVerifCode(encode(reqBean));
            // A new, empty BooleanRespBean is wrapped in GenericSwift and passed along with the
            // response. A new one is made on each call, so no result object is shared between
            // requests.
            return handleResponse(call.execute(), new GenericSwift<>(new BooleanRespBean()));
        } catch (Exception e) {
            // Failures, including network errors thrown by execute, become a bean of the same type
            // here, so this method does not throw.
            return handleException(e, new GenericSwift<>(new BooleanRespBean()));
        }
    }

    /**
     * 上传头像
     */
    @WorkerThread
    public AvatarImgRespBean onUploadAvatarImg(File imageFile) {
        try {
            // The file is sent as generic binary data whatever the image format. OkHttp reads it
            // only when the request is written, so a missing or unreadable file fails inside
            // execute and ends up in the catch block.
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), imageFile);
            // The part carries the form field "file" and uses the file's own name as its filename.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", imageFile.getName(), body);

            Call<AvatarImgRespBean> call = api.onUploadAvatarImg(part);
            return handleResponse(call.execute(), new GenericSwift<>(new AvatarImgRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new AvatarImgRespBean()));
        }
    }

    /**
     * 用户登陆
     */
    @WorkerThread
    public LoginRespBean onLogin(String mobile, String code) {
        try {
            LoginReqBean reqBean = new LoginReqBean();
            reqBean.setMobile(mobile);
            reqBean.setCode(code);
            // The mobile number and code go into LoginReqBean exactly as given; nothing here
            // checks them.
            Call<LoginRespBean> call = api.onLogin(encode(reqBean));
            return handleResponse(call.execute(), new GenericSwift<>(new LoginRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new LoginRespBean()));
        }
    }

    /**
     * Sends the profile fields together with the session's child id. Unlike its neighbours, this
     * method has no doc comment.
     */
    @WorkerThread
    public CompleteInfoRespBean onComplete(String name, int sex, String birthday, String avatar) {
        try {
            CompleteInfoReqBean reqBean = new CompleteInfoReqBean();
            // childId defaults to an empty string. TextUtils.isEmpty treats null as empty, so a
            // missing or null session id is sent as "" rather than null.
            String childId = "";
            if (!TextUtils.isEmpty(UserSession.getInstance().getChildId())) {
                childId = UserSession.getInstance().getChildId();
            }

            reqBean.setName(name);
            reqBean.setSex(sex);
            reqBean.setChildId(childId);
            reqBean.setBirthday(birthday);
            reqBean.setAvatar(avatar);

            // sex is passed as a plain int, and birthday and avatar as strings, with no checks
            // here.
            Call<CompleteInfoRespBean> call = api.onComplete(encode(reqBean));
            return handleResponse(call.execute(), new GenericSwift<>(new CompleteInfoRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new CompleteInfoRespBean()));
        }
    }

    /**
     * 获取用户信息
     */
    @WorkerThread
    public UserInfoRespBean getUserInfo() {
        try {
            // No request body and no parameters are sent for this lookup.
            Call<UserInfoRespBean> call = api.getUserInfo();
            return handleResponse(call.execute(), new GenericSwift<>(new UserInfoRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new UserInfoRespBean()));
        }
    }

}
