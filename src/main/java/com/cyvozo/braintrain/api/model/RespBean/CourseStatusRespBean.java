/*
 * Response whose data holds one unLockWork flag, false unless set; DataBean is Serializable, so it
 * can be passed in Intent extras or bundles.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.netlib.RespBean.BaseRespBean;

import java.io.Serializable;

/**
 * 课程状态的RespBean
 * */
public class CourseStatusRespBean extends BaseRespBean<CourseStatusRespBean.DataBean> {

    public static class DataBean implements Serializable{

        private boolean unLockWork;

        public boolean isUnLockWork() {
            return unLockWork;
        }

        public void setUnLockWork(boolean unLockWork) {
            this.unLockWork = unLockWork;
        }
    }
}
