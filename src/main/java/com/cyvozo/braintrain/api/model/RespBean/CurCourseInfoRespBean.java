/*
 * Response naming where learning can resume. data is a list, so callers pick an entry and read its
 * ids.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.netlib.RespBean.BaseRespBean;

import java.util.List;

/**
 * 最新可学的课程: the module to continue with, its level and age range.
 */
public class CurCourseInfoRespBean extends BaseRespBean<List<CurCourseInfoRespBean.DataBean>> {

    public static class DataBean {
        private String icon;
        private String name;
        /**
         * outlineId and moduleId together identify the module, while lvl and ageRange place it;
         * ageRange is the same kind of value CourseListItemReqBean sends.
         */
        private String outlineId;
        private String moduleId;
        private String lvl;
        private String ageRange;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getOutlineId() {
            return outlineId;
        }

        public String getModuleId() {
            return moduleId;
        }

        public String getLvl() {
            return lvl;
        }

        public String getAgeRange() {
            return ageRange;
        }
    }
}
