/*
 * Fetches the Geetest captcha setup parameters with a blocking GET. It also offers two absolute
 * URL constants built from HttpUtil.getHost(), for code that needs full addresses rather than
 * Retrofit paths.
 */
package com.cyvozo.braintrain.api.service;

import android.support.annotation.WorkerThread;

import com.cyvozo.braintrain.api.model.RespBean.GeeTestParamsRespBean;
import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.service.BaseService;
import com.cyvozo.netlib.utils.HttpUtil;

import retrofit2.Call;
import retrofit2.http.GET;

public class GeeService extends BaseService<GeeService> {

    /**
     * These are static final, so the host is read once, when the class is first initialized.
     */
    public static final String URL_INIT = HttpUtil.getHost() + "api/user/geetest/init";
    /**
     * This is the same path that AccountService's getVerifCode posts to.
     */
    public static final String URL_VERIF = HttpUtil.getHost() + "api/user/verificationCode/sendVerificationCodeApp";

    public interface Api {

        /**
         * 获取极验初始化参数
         */
        @GET("/api/user/geetest/init")
        Call<GeeTestParamsRespBean> getGeeTestInit();

    }

    private static GeeService instance;

    private Api api;

    public static GeeService getInstance() {
        if (instance == null) {
            synchronized (GeeService.class) {
                if (instance == null) {
                    instance = new GeeService();
                }
            }
        }
        // This runs on every getInstance call, resetting the inherited cache and request-limit
        // settings each time.
        instance.clearCacheAndRequestLimitConfig();
        return instance;
    }

    public GeeService() {
        api = ServiceGenerator.createService(Api.class);
    }

    /**
     * 获取极验初始化参数
     */
    @WorkerThread
    public GeeTestParamsRespBean getGeeTestInit() {
        try {
            Call<GeeTestParamsRespBean> call = api.getGeeTestInit();
            // This is a GET with no parameters. The response is sent through handleResponse like
            // the other services.
            return handleResponse(call.execute(), new GenericSwift<>(new GeeTestParamsRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new GeeTestParamsRespBean()));
        }
    }

}
