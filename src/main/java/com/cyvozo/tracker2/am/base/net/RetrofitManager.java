/*
 * Builds two Retrofit clients and holds them in a process-wide singleton: one on the tracker's
 * upload URL that exposes UploadApi, and one on a gateway URL that exposes IpApi. init must run
 * before getInstance, which otherwise returns null. Later init calls ignore their tracker argument
 * and return the first instance.
 */
package com.cyvozo.tracker2.am.base.net;

import com.google.gson.Gson;
import com.cyvozo.tracker2.am.base.ZMTracker;
import com.cyvozo.tracker2.am.base.util.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private Retrofit trackRetrofit;
    private Retrofit gatewayRetrofit;
    private UploadApi uploadApi;
    private IpApi ipApi;
    private static volatile RetrofitManager instance = null;

    private RetrofitManager(ZMTracker tracker){
        // This client needs no converter, because UploadApi sends a raw RequestBody and expects a
        // Void reply.
        trackRetrofit = new Retrofit.Builder()
                .baseUrl(tracker.getUploadUrl())
                .client(createHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        uploadApi = trackRetrofit.create(UploadApi.class);


        // The gateway base URL comes from a system property with a fixed default, and Gson parses
        // IpResponse replies.
        gatewayRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("braintrain.server", "https://gateway.example/"))
                .client(createHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        ipApi = gatewayRetrofit.create(IpApi.class);
    }

    /**
     * Each call makes a new OkHttp client with a 15 s connect timeout and 30 s read and write
     * timeouts, so the two Retrofit instances share no connection pool.
     */
    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static RetrofitManager init(ZMTracker tracker) {
        Logger.log("TrackerRetrofitManager init");
        // Double-checked locking: the volatile field makes sure other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager(tracker);
                }
            }
        }
        return instance;
    }

    public static RetrofitManager getInstance() {
        return instance;
    }

    public UploadApi getUploadApi() {
        return uploadApi;
    }

    public IpApi getIpApi() {
        return ipApi;
    }
}
