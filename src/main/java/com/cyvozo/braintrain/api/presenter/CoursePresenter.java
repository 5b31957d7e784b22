/*
 * Schedules course requests on the background executor through one shared instance. These cover
 * level lists by age, course details, video info, lock states, the current course and two
 * notifications. Fetch methods tag the service's response and pass it to sendData for EventBus
 * delivery. updateCourseLockStatus and notifyVideoUnable only call the service and post nothing,
 * so callers learn nothing about their outcome.
 */
package com.cyvozo.braintrain.api.presenter;

import com.cyvozo.braintrain.api.model.RespBean.CourseLevelRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseProductRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseStatusRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseVideoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CurCourseInfoRespBean;
import com.cyvozo.braintrain.api.service.CourseService;
import com.cyvozo.netlib.RespBean.BooleanRespBean;

public class CoursePresenter extends BasePresenter {

    private static CoursePresenter mCoursePresenter = null;
    /**
     * Synchronized lazy creation keeps a single instance even when it is first requested from
     * several threads.
     */
    public static synchronized CoursePresenter getInstance(){
        if(mCoursePresenter == null){
            mCoursePresenter = new CoursePresenter();
        }
        return mCoursePresenter;
    }

    private CoursePresenter() {

    }

    /**
     * 获取课程级别列表通过年龄
     * @param tag
     * @param age
     */
    public void postCourseLevelListByAge(final String tag, final String age) {
        // The age string goes to the service unchanged, and subscribers pick out the level list by
        // the tag set below.
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                CourseLevelRespBean data = CourseService.getInstance().postCourseLevelListByAge(age);
                data.setTag(tag);

                sendData(data);
            }
        });
    }

    /**
     * 获取课程详情
     * @param tag
     * @param courseId
     * @param moduleId
     * @param trialId
     */
    public void postCourseDetails(final String tag, final String courseId, final String moduleId, final String trialId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // postCourseDetails delegates to the service's postCourseDetail, passing the three
                // ids in the same order.
                CourseProductRespBean data = CourseService.getInstance().postCourseDetail(courseId, moduleId, trialId);
                data.setTag(tag);

                sendData(data);
            }
        });
    }

    /**
     * 获取课程视频信息
     * @param tag
     * @param courseId
     */
    public void getCourseVideoUrl(final String tag, final String courseId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Fetches by course id only, and the response is tagged and posted like the other
                // fetches here.
                CourseVideoRespBean data = CourseService.getInstance().getVideoUrl(courseId);
                data.setTag(tag);

                sendData(data);
            }
        });
    }

    /**
     * 获取课后测试题状态
     * @param tag
     * @param courseId
     */
    public void getAfterCourseLockStatus(final String tag, final String courseId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                CourseStatusRespBean data = CourseService.getInstance().getAfterCourseLockStatus(courseId);
                data.setTag(tag);

                sendData(data);
            }
        });
    }

    /**
     * 获取评测是否锁定状态
     * @param tag
     * @param courseId
     */
    public void getCourseReportLockStatus(final String tag, final String courseId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The report lock state comes back as a generic BooleanRespBean. The tag is what
                // tells it apart from other boolean responses, such as the verification-code
                // reply.
                BooleanRespBean data = CourseService.getInstance().getCourseReportLockStatus(courseId);
                data.setTag(tag);

                sendData(data);
            }
        });
    }

    /**
     * 更新课程评测锁定状态
     * @param courseId
     * @param status
     */
    public void updateCourseLockStatus(final String status , final String courseId, final String type, final String token) {
        // Parameters reach the service in the order status, courseId, type, token. No response is
        // posted, so a failed update goes unnoticed by the caller.
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                CourseService.getInstance().updateCourseLockStatus(status, courseId, type, token);
            }
        });
    }

    /**
     * 获取当前需要上课的课程信息
     * @param tag
     */
    public void getCurCourseInfo(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Takes no parameters, so which course counts as current is decided by the
                // service.
                CurCourseInfoRespBean data = CourseService.getInstance().getCurCourseInfo();
                data.setTag(tag);
                sendData(data);
            }
        });
    }

    /***
     * 告知服务端当前该课程因为某种原因不能正常上课
     * @param courseId
     */
    public void notifyVideoUnable(final String courseId) {
        // The call runs in the background and nothing is posted back.
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                CourseService.getInstance().notifyVideoUnable(courseId);
            }
        });
    }

}
