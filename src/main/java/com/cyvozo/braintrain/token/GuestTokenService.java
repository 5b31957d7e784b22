/*
 * Requests a guest token from the server. fetchGuestToken encrypts a labelled timestamp string and
 * posts it through the Retrofit interface GuestTokenApi. The BaseService handlers turn the reply,
 * or any exception, into a StringRespBean. The call is synchronous, so it must run on a worker
 * thread, as TokenPresenter does.
 */
package com.cyvozo.braintrain.token;

import android.support.annotation.WorkerThread;

import com.cyvozo.braintrain.api.model.ReqBean.GuestTokenReqBean;
import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.RespBean.StringRespBean;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.service.BaseService;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 用户相关 接口集成类实现
 */
public class GuestTokenService extends BaseService<GuestTokenService> {
    private static GuestTokenService instance;
    private GuestTokenApi api = ServiceGenerator.createTest8080Service(GuestTokenApi.class);

    /**
     * 返回单例实例
     *
     * @return GuestTokenService
     */
    public static GuestTokenService getInstance() {
        // Double-checked locking creates the single instance once. clearCacheAndRequestLimitConfig
        // below then runs on every getInstance call, not only the first.
        if (instance == null) {
            synchronized (GuestTokenService.class) {
                if (instance == null) {
                    instance = new GuestTokenService();
                }
            }
        }
        instance.clearCacheAndRequestLimitConfig();
        return instance;
    }

    /**
     * 获取游客token
     */
    @WorkerThread
    public StringRespBean fetchGuestToken(String suffix) {
        StringRespBean result;
        try {
            // Example: at time 1234 with suffix 7K2Q, the plaintext is guest_common:1234:7K2Q. The
            // suffix is the random code that TokenPresenter later pads into the key for decrypting
            // the reply.
            String plainData = "guest_common:" + TokenUtils.getCurrentTimeMillis() + ":" + suffix;
            GuestTokenReqBean req = new GuestTokenReqBean();
            req.setEncryptedType(EncryptUtils.encrypt(plainData));
            // encode turns the request bean into the RequestBody that login posts, and execute
            // blocks until the response arrives.
            Call<StringRespBean> call = api.login(encode(req));
            Response<StringRespBean> response = call.execute();
            result = handleResponse(response, new GenericSwift<>(new StringRespBean()));
        } catch (Exception ex) {
            result = handleException(ex, new GenericSwift<>(new StringRespBean()));
        }
        return result;
    }

    /**
     * 定义api接口方法调用
     */
    public interface GuestTokenApi {
        /**
         * 获取游客token
         */
        @POST("/login/fttk")
        Call<StringRespBean> login(@Body RequestBody encryptedType);
    }

}
