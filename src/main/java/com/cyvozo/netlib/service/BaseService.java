/*
 * Subclasses turn Retrofit outcomes into beans through two helpers. handleResponse deals with
 * answers of any HTTP status, and handleException with requests that threw. Both fall back to the
 * bean supplied in GenericSwift and fill only code and message, so data stays as the fresh bean
 * had it.
 */
package com.cyvozo.netlib.service;

import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.RespBean.BaseRespBean;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Base of the service singletons: JSON request bodies, and answers or failures turned into a response
 * bean, so callers never get an exception or a null bean.
 */
public class BaseService<T> {

    /** code of a request that got no answer; fragments show their error state for it */
    public static final String CODE_NETWORK_ERROR = " -1001";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    /**
     * The bean as a JSON request body.
     */
    protected RequestBody encode(Object bean) {
        // Serialised with one shared Gson instance, which by default leaves out null fields.
        return RequestBody.create(JSON, GSON.toJson(bean));
    }

    /**
     * The answer's bean; on an HTTP error (or an empty answer) the fresh bean, coded with the HTTP status.
     */
    protected <R extends BaseRespBean> R handleResponse(Response<R> response, GenericSwift<R> swift) {
        // A successful status with an empty body also takes the fallback. For example, status 500
        // gives code "500" and a message ending in (500).
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        }
        R bean = swift.getBean();
        bean.setCode(String.valueOf(response.code()));
        bean.setMessage("服务器异常(" + response.code() + ")");
        return bean;
    }

    /**
     * A request that failed (no connection, unreadable answer...): the fresh bean with a network error.
     */
    protected <R extends BaseRespBean> R handleException(Exception e, GenericSwift<R> swift) {
        e.printStackTrace();
        R bean = swift.getBean();
        // Every exception gets the same code, so callers cannot tell a timeout from an unreadable
        // answer by the code alone.
        bean.setCode(CODE_NETWORK_ERROR);
        bean.setMessage("网络异常，请检查网络设置");
        return bean;
    }

    /**
     * Called on every getInstance. This library keeps no per-request cache or request limit for a
     * service, so there is nothing to reset.
     */
    @SuppressWarnings("unchecked")
    public T clearCacheAndRequestLimitConfig() {
        // Returns this unchanged, so calls can be chained on the instance.
        return (T) this;
    }
}
