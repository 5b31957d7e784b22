/*
 * Response wrapper whose data is a list of level records. Each record carries id, type and
 * age-range values plus its modules. Those modules are ModuleDTOListBean items, the same type the
 * course list and drawer adapters display. DataBean is a plain holder with one getter and setter
 * per field and no checks.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.braintrain.api.model.RespBean.item.ModuleDTOListBean;
import com.cyvozo.netlib.RespBean.BaseRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程等级
 */
public class CourseLevelRespBean extends BaseRespBean<List<CourseLevelRespBean.DataBean>> {

    public static class DataBean {
        private String id;
        private String courseType;
        /**
         * Numeric age range kept alongside the text ageRangeName; it reads 0 when never set, since
         * primitives cannot be null.
         */
        private int ageRange;
        private String typeId;
        /**
         * An int here, unlike the String deleteFlag in ProductRespBean, so checks on it compare
         * numbers; it defaults to 0.
         */
        private int deleteFlag;
        private String ageRangeName;
        /**
         * Declared as ArrayList rather than List, so the setter accepts only an ArrayList; it is
         * null when never set, so callers check before iterating.
         */
        private ArrayList<ModuleDTOListBean> moduleDTOList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCourseType() {
            return courseType;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public int getAgeRange() {
            return ageRange;
        }

        public void setAgeRange(int ageRange) {
            this.ageRange = ageRange;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public int getDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(int deleteFlag) {
            this.deleteFlag = deleteFlag;
        }

        public String getAgeRangeName() {
            return ageRangeName;
        }

        public void setAgeRangeName(String ageRangeName) {
            this.ageRangeName = ageRangeName;
        }

        public ArrayList<ModuleDTOListBean> getModuleDTOList() {
            return moduleDTOList;
        }

        /**
         * Stores the caller's list itself rather than a copy, so later changes to that list show
         * through this record.
         */
        public void setModuleDTOList(ArrayList<ModuleDTOListBean> moduleDTOList) {
            this.moduleDTOList = moduleDTOList;
        }
    }
}
