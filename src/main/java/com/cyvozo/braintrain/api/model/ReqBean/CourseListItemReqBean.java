/*
 * Immutable request body carrying only the age range, set once in the constructor.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

/**
 * 大纲列表: the age range whose levels are asked for.
 */
public class CourseListItemReqBean {
    private String ageRange;

    public CourseListItemReqBean(String ageRange) {
        this.ageRange = ageRange;
    }
}
