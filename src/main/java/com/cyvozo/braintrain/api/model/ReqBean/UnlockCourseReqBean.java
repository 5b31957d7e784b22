/*
 * Immutable request body for unlocking a lesson, fixed by the constructor; the five arguments are
 * positional and all strings, so swapping two of them still compiles.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

/**
 * 解锁课程
 */
public class UnlockCourseReqBean {
    private String prdId;
    private String courseId;
    private String outlineId;
    private String courseType;
    private String type;

    public UnlockCourseReqBean(String prdId, String courseId, String outlineId, String courseType, String type) {
        this.prdId = prdId;
        this.courseId = courseId;
        this.outlineId = outlineId;
        this.courseType = courseType;
        this.type = type;
    }
}
