/*
 * Response listing modules, each holding its lessons; data is a list, so a single request can
 * return several modules. All fields are read-only once parsed.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.netlib.RespBean.BaseRespBean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程详情: the lessons (courseDTOS) of a module.
 */
public class CourseProductRespBean extends BaseRespBean<List<CourseProductRespBean.DataBean>> {

    public static class DataBean {
        /**
         * Stays null unless the response fills it, so check it before iterating.
         */
        private List<CourseDTOSBean> courseDTOS;

        public List<CourseDTOSBean> getCourseDTOS() {
            return courseDTOS;
        }

        /**
         * One lesson. lockState: 1 未购买, 2 未到上线时间 (shelfTime, in ms), 3 前一课未解锁.
         */
        public static class CourseDTOSBean implements Serializable {
            /**
             * Serializable lets one lesson travel on its own as an Intent or Bundle extra; the
             * enclosing DataBean is not Serializable.
             */
            private String id;
            private String icon;
            private String name;
            private boolean lock;
            private int lockState;
            /**
             * A string, so a caller must parse it, for example with Long.parseLong, before
             * comparing it with System.currentTimeMillis.
             */
            private String shelfTime;
            private boolean buy;

            public String getId() {
                return id;
            }

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public boolean isLock() {
                return lock;
            }

            public int getLockState() {
                return lockState;
            }

            public String getShelfTime() {
                return shelfTime;
            }

            public boolean isBuy() {
                return buy;
            }
        }
    }
}
