/*
 * Loads the home page data with one blocking call. Callers get the shared instance, which resets
 * the inherited cache and request-limit settings on each fetch. They then call getHomePageData off
 * the main thread and always get back a HomePageRespBean, even on failure.
 */
package com.cyvozo.braintrain.api.service;

import android.support.annotation.WorkerThread;

import com.cyvozo.braintrain.api.model.RespBean.HomePageRespBean;
import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.service.BaseService;

import retrofit2.Call;
import retrofit2.http.POST;

public class HomePageService extends BaseService<HomePageService> {

    /**
     * The shared instance is created lazily by getInstance under the class lock.
     */
    private static HomePageService instance;
    private Api api;

    // <网络请求>=============================================================================================

    public interface Api {

        /**
         * This POST sends no body or parameters, so nothing in this class affects what the server
         * returns.
         */
        @POST("/api/market/homeConfig/enterHomePage")
        Call<HomePageRespBean> getHomePageData();

    }

    // </网络请求>============================================================================================

    public static HomePageService getInstance() {
        if (instance == null) {
            synchronized (HomePageService.class) {
                if (instance == null) {
                    instance = new HomePageService();
                }
            }
        }
        // This runs on every getInstance call, not just when the instance is first created.
        instance.clearCacheAndRequestLimitConfig();
        return instance;
    }

    public HomePageService() {
        api = ServiceGenerator.createService(Api.class);
    }

    // <HttpTask>===========================================================================================

    /**
     * 获取首页信息
     */
    @WorkerThread
    public HomePageRespBean getHomePageData() {
        try {
            Call<HomePageRespBean> call = api.getHomePageData();
            // A new, empty HomePageRespBean is made for each request and passed to handleResponse.
            return handleResponse(call.execute(), new GenericSwift<>(new HomePageRespBean()));
        } catch (Exception e) {
            // Exceptions, including I/O errors from execute, are turned into a HomePageRespBean
            // here rather than thrown.
            return handleException(e, new GenericSwift<>(new HomePageRespBean()));
        }
    }

    // </HttpTask>==========================================================================================

}
