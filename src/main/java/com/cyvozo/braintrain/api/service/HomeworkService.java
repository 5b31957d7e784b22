/*
 * Homework calls: listing a course's exercises, checking whether the work is complete, sending a
 * work message and saving a result. Three endpoints take courseId as a query parameter; the save
 * call posts a whole HomeworkStateItem as its body. Each method runs synchronously off the main
 * thread. It returns whatever handleResponse or handleException produces, so callers never see an
 * exception.
 */
package com.cyvozo.braintrain.api.service;

import android.support.annotation.WorkerThread;

import com.cyvozo.braintrain.api.model.RespBean.HomeworkRespBean;
import com.cyvozo.braintrain.bean.HomeworkStateItem;
import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.RespBean.BaseRespBean;
import com.cyvozo.netlib.RespBean.BooleanRespBean;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.service.BaseService;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class HomeworkService extends BaseService<HomeworkService> {

    private static HomeworkService instance;
    private Api api;

    public interface Api {

        @POST("/api/product/appwork/getworklist")
        Call<HomeworkRespBean> getWorkList(@Query("courseId") String courseId);

        @POST("/api/course/appworkresult/sendworkmessage")
        Call<BaseRespBean> onSendWorkMessage(@Query("courseId") String courseId);

        /**
         * This is the same path as CourseService.getCourseReportLockStatus.
         */
        @POST("/api/course/appworkresult/iscompletework")
        Call<BooleanRespBean> onIsCompleteWork(@Query("courseId") String courseId);

        /**
         * Despite its get-style name, this posts a body built from the caller's item.
         * saveWorkResult is its only caller here.
         */
        @POST("/api/course/appworkresult/getworkresult")
        Call<BaseRespBean> getWorkResult(@Body RequestBody body);

    }


    public static HomeworkService getInstance() {
        if (instance == null) {
            synchronized (HomeworkService.class) {
                if (instance == null) {
                    instance = new HomeworkService();
                }
            }
        }
        // Each getInstance call resets the inherited cache and request-limit settings, even when
        // the instance already exists.
        instance.clearCacheAndRequestLimitConfig();
        return instance;
    }

    public HomeworkService() {
        api = ServiceGenerator.createService(Api.class);
    }

    @WorkerThread
    public HomeworkRespBean getWorkList(String courseId) {
        try {
            // courseId goes into the query string of a POST that has no body.
            Call<HomeworkRespBean> call = api.getWorkList(courseId);
            return handleResponse(call.execute(), new GenericSwift<>(new HomeworkRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new HomeworkRespBean()));
        }
    }

    /**
     * The HomeworkStateItem itself is encoded as the request, with no separate request bean. Its
     * serialized fields are exactly what the server gets.
     */
    @WorkerThread
    public BaseRespBean saveWorkResult(HomeworkStateItem item) {
        try {
            Call<BaseRespBean> call = api.getWorkResult(encode(item));
            // BaseRespBean is used as a raw type here. Callers get the base bean with no typed
            // payload.
            return handleResponse(call.execute(), new GenericSwift<>(new BaseRespBean<>()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new BaseRespBean<>()));
        }
    }

    @WorkerThread
    public BooleanRespBean onIsCompleteWork(String courseId) {
        try {
            // This returns a BooleanRespBean, the same type CourseService returns for this path.
            Call<BooleanRespBean> call = api.onIsCompleteWork(courseId);
            return handleResponse(call.execute(), new GenericSwift<>(new BooleanRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new BooleanRespBean()));
        }
    }

    /**
     * Only the course id is sent, as a query parameter, and the result is the untyped
     * BaseRespBean.
     */
    @WorkerThread
    public BaseRespBean onSendWorkMessage(String courseId) {
        try {
            Call<BaseRespBean> call = api.onSendWorkMessage(courseId);
            return handleResponse(call.execute(), new GenericSwift<>(new BaseRespBean<>()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new BaseRespBean<>()));
        }
    }

}
