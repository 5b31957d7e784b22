/*
 * Fetches the server's public key with one synchronous POST through the Retrofit interface
 * RsaKeyApi. The BaseService handlers wrap the reply, or any exception, in a StringRespBean.
 * TokenPresenter calls it off the main thread and posts the result to TokenActivity.
 */
package com.cyvozo.braintrain.token;

import android.support.annotation.WorkerThread;

import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.RespBean.StringRespBean;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.service.BaseService;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.POST;

/**
 * 公钥相关 接口集成类实现
 */
public class RsaKeyService extends BaseService<RsaKeyService> {
    private static RsaKeyService instance;
    private RsaKeyApi api = ServiceGenerator.createService(RsaKeyApi.class);

    /**
     * 返回单例实例
     *
     * @return RsaKeyService
     */
    public static RsaKeyService getInstance() {
        // The instance is created once, but clearCacheAndRequestLimitConfig runs on every
        // getInstance call.
        if (instance == null) {
            synchronized (RsaKeyService.class) {
                if (instance == null) {
                    instance = new RsaKeyService();
                }
            }
        }
        instance.clearCacheAndRequestLimitConfig();
        return instance;
    }

    /**
     * 获取公钥
     */
    @WorkerThread
    public StringRespBean fetchPubKey() {
        StringRespBean result;
        try {
            // No request body is sent; the key comes back as the bean's data.
            Call<StringRespBean> call = api.fetchKey();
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
    public interface RsaKeyApi {
        /**
         * 获取公钥信息
         */
        @POST("/api/common/rsa/fpb")
        Call<StringRespBean> fetchKey();
    }

}
