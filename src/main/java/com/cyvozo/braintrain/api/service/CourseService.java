/*
 * Course calls: outline lists by age, course details, video URLs, lock states for after-course
 * work and reports, unlocking a course, the latest course the user can study, and reporting a
 * video that won't play. A caller takes the shared instance from getInstance and runs a method off
 * the main thread. Each method builds a body with encode or passes ids as query parameters, runs
 * the call synchronously and sends the result through the inherited handleResponse. Failures go
 * through handleException. notifyVideoUnable is the exception to this pattern: it uses neither
 * handler and discards all errors.
 */
package com.cyvozo.braintrain.api.service;

import android.support.annotation.WorkerThread;

import com.cyvozo.braintrain.api.model.ReqBean.CourseListItemReqBean;
import com.cyvozo.braintrain.api.model.ReqBean.OutlineReqBean;
import com.cyvozo.braintrain.api.model.ReqBean.UnlockCourseReqBean;
import com.cyvozo.braintrain.api.model.ReqBean.VideoUnableInfoReqBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseLevelRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseProductRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseStatusRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseVideoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CurCourseInfoRespBean;
import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.RespBean.BooleanRespBean;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.service.BaseService;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class CourseService extends BaseService<CourseService> {

    /**
     * The shared instance is created under the class lock with a second null check.
     */
    private static CourseService instance;

    /**
     * A Retrofit proxy for the nested Api interface, built in the constructor.
     */
    private Api api;

    public CourseService() {
        api = ServiceGenerator.createService(Api.class);
    }

    public static CourseService getInstance() {
        if (instance == null) {
            synchronized (CourseService.class) {
                if (instance == null) {
                    instance = new CourseService();
                }
            }
        }
        // This reset runs on every getInstance call, so each caller clears the inherited cache and
        // request-limit settings.
        instance.clearCacheAndRequestLimitConfig();
        return instance;
    }

    // <网络请求>=============================================================================================

    public interface Api {

        /**
         * 获取大纲列表
         */
        @POST("/api/product/appOutLine/getOutLineList")
        Call<CourseLevelRespBean> getOutLineList(@Body RequestBody requestBody);

        /**
         * 获取课程详情
         */
        @POST("/api/product/appModuleManage/getCourseList")
        Call<CourseProductRespBean> getCourseDetail(@Body RequestBody requestBody);

        /**
         * 获取视频url
         */
        @POST("/api/product/productDetail/getCourse")
        Call<CourseVideoRespBean> getCourseVideoUrl(@Query("id") String videoHashId);

        /**
         * 获取课后报告/课后练习状态
         */
        @POST("/api/course/studyprogress/querycourseislock")
        Call<CourseStatusRespBean> getAfterCourseLockStatus(@Query("prdId") String prdId);

        /**
         * 获取课程报告状态
         */
        @POST("/api/course/appworkresult/iscompletework")
        Call<BooleanRespBean> getCourseReportLockStatus(@Query("courseId") String courseId);

        /**
         * 解锁课程
         */
        @POST("/api/course/studyprogress/unlockcourse")
        Call<BooleanRespBean> updateUnLockCourseStatus(@Body RequestBody body);

        /**
         * 获取最新可学的课程信息
         */
        @POST("/api/product/productDetail/progressForHome")
        Call<CurCourseInfoRespBean> getCurCourseInfo();

        /**
         * 上传视频无法播放的接口
         */
        @POST("/api/statistics/log/app/frontinfo")
        Call<Void> notifyVideoUnable(@Body RequestBody body);
    }

    // </网络请求>============================================================================================

    // <HttpTask>===========================================================================================

    /**
     * 根据年龄获取相应阶段的课程
     */
    @WorkerThread
    public CourseLevelRespBean postCourseLevelListByAge(String ages) {
        try {
            Call<CourseLevelRespBean> call;
            // A null age sends an empty object as the body, so no age field is included at all.
            // Any non-null value, even an empty string, is wrapped in CourseListItemReqBean.
            if (ages == null) {
                call = api.getOutLineList(encode(new Object()));
            } else {
                call = api.getOutLineList(encode(new CourseListItemReqBean(ages)));
            }
            return handleResponse(call.execute(), new GenericSwift<>(new CourseLevelRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new CourseLevelRespBean()));
        }
    }

    /**
     * 获取课程详情
     */
    @WorkerThread
    public CourseProductRespBean postCourseDetail(String prdId, String courseId, String childId) {
        try {
            // The three ids go to OutlineReqBean's constructor in this order. Two of them are the
            // same type, so mixing up the arguments would still compile.
            Call<CourseProductRespBean> call = api.getCourseDetail(encode(new OutlineReqBean(prdId, courseId, childId)));
            return handleResponse(call.execute(), new GenericSwift<>(new CourseProductRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new CourseProductRespBean()));
        }
    }

    /**
     * 获取视频播放的url
     */
    @WorkerThread
    public CourseVideoRespBean getVideoUrl(String id) {
        try {
            // The id is sent as the query parameter "id" on a POST that has no body.
            Call<CourseVideoRespBean> call = api.getCourseVideoUrl(id);
            return handleResponse(call.execute(), new GenericSwift<>(new CourseVideoRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new CourseVideoRespBean()));
        }
    }

    /**
     * 查询课后报告的开锁状态
     */
    @WorkerThread
    public CourseStatusRespBean getAfterCourseLockStatus(String prdId) {
        try {
            // prdId goes into the query string, not the body.
            Call<CourseStatusRespBean> call = api.getAfterCourseLockStatus(prdId);
            return handleResponse(call.execute(), new GenericSwift<>(new CourseStatusRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new CourseStatusRespBean()));
        }
    }

    /**
     * 查询课程报告的开锁状态
     */
    @WorkerThread
    public BooleanRespBean getCourseReportLockStatus(String courseId) {
        try {
            // This hits the same path as HomeworkService.onIsCompleteWork, with courseId as a
            // query parameter.
            Call<BooleanRespBean> call = api.getCourseReportLockStatus(courseId);
            return handleResponse(call.execute(), new GenericSwift<>(new BooleanRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new BooleanRespBean()));
        }
    }

    /**
     * 更新课后报告的开锁状态
     */
    @WorkerThread
    public BooleanRespBean updateCourseLockStatus(String prdId, String courseId, String outlineId, String courseType) {
        try {
            // The fifth constructor argument is always "course"; the other four come straight from
            // the caller.
            UnlockCourseReqBean bean = new UnlockCourseReqBean(prdId, courseId, outlineId, courseType, "course");
            RequestBody requestBody = encode(bean);
            Call<BooleanRespBean> call = api.updateUnLockCourseStatus(requestBody);
            return handleResponse(call.execute(), new GenericSwift<>(new BooleanRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new BooleanRespBean()));
        }
    }

    /**
     * 获取最新可学的课程信息
     */
    @WorkerThread
    public CurCourseInfoRespBean getCurCourseInfo() {
        try {
            // No body or parameters are sent for this call.
            Call<CurCourseInfoRespBean> call = api.getCurCourseInfo();
            return handleResponse(call.execute(), new GenericSwift<>(new CurCourseInfoRespBean()));
        } catch (Exception e) {
            return handleException(e, new GenericSwift<>(new CurCourseInfoRespBean()));
        }
    }

    /**
     * 上传视频无法播放的接口
     */
    @WorkerThread
    public Void notifyVideoUnable(String video) {
        try {
            // VideoUnableInfoReqBean is built from the video string plus a fixed true.
            Call<Void> call = api.notifyVideoUnable(encode(new VideoUnableInfoReqBean(video, true)));
            // A Void body can only be null, so this returns null whether the call succeeds or not.
            // The HTTP status is never checked.
            return call.execute().body();
        } catch (Exception e) {
            // Any exception is swallowed here. Callers have no way to tell whether the report
            // reached the server.
            return null;
        }
    }

    // </HttpTask>==========================================================================================

}
