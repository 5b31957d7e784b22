/*
 * Holds one shared OkHttpClient, whose interceptor stamps the current request id onto every
 * request, and two lazily built Retrofit instances that use it with Gson conversion: one for the
 * main host and one for the test host. Each Retrofit is built on first use, and later calls only
 * create service proxies. clearCache forces a rebuild on the next call, which picks up host
 * changes.
 */
package com.cyvozo.netlib;

import android.text.TextUtils;

import com.cyvozo.netlib.utils.HttpUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. Every request goes through one OkHttp client, which adds the current
 * request id (header "requestId") so the server knows the user.
 */
public class ServiceGenerator {

    private static final String HEADER_REQUEST_ID = "requestId";

    /**
     * 8080 测试服务, used for guest tokens; the server setting replaces it like the other hosts.
     */
    private static final String TEST_8080_HOST = "http://api-gateway.example:8080/";

    /**
     * volatile because the interceptor reads it on OkHttp's worker threads while setRequestId may
     * write it from any thread.
     */
    private static volatile String requestId;
    private static Retrofit retrofit;
    private static Retrofit test8080Retrofit;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Read on every request, so services built earlier send the latest id.
                    if (!TextUtils.isEmpty(requestId)) {
                        // header replaces any requestId header that the service method set itself.
                        request = request.newBuilder().header(HEADER_REQUEST_ID, requestId).build();
                    }
                    return chain.proceed(request);
                }
            })
            .build();

    private ServiceGenerator() {
    }

    public static synchronized <S> S createService(Class<S> serviceClass) {
        if (retrofit == null) {
            // The host is read only when the instance is built, so a later host change takes
            // effect only after clearCache.
            retrofit = build(HttpUtil.getHost());
        }
        return retrofit.create(serviceClass);
    }

    public static synchronized <S> S createTest8080Service(Class<S> serviceClass) {
        if (test8080Retrofit == null) {
            // A braintrain.server system property, when set, replaces the built-in test host.
            test8080Retrofit = build(System.getProperty("braintrain.server", TEST_8080_HOST));
        }
        return test8080Retrofit.create(serviceClass);
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Every later request carries this id; an empty id sends no header.
     */
    public static void setRequestId(String id) {
        requestId = id;
    }

    /**
     * 退出登录时调用: drops the request id and the built Retrofit instances.
     */
    public static synchronized void clearCache() {
        // The client and its interceptor stay; only the id and the Retrofit instances are dropped.
        requestId = null;
        retrofit = null;
        test8080Retrofit = null;
    }
}
