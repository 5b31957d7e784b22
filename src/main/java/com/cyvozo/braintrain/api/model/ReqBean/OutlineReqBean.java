/*
 * Immutable request body naming a product, a course and a child; the constructor fixes all three,
 * and there are no getters.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

/**
 * 课程详情: the values CourseService.postCourseDetail passes on.
 */
public class OutlineReqBean {
    private String prdId;
    private String courseId;
    private String childId;

    public OutlineReqBean(String prdId, String courseId, String childId) {
        this.prdId = prdId;
        this.courseId = courseId;
        this.childId = childId;
    }
}
