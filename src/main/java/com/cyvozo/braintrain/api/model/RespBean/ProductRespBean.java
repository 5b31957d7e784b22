/*
 * Response wrapper whose data is a list of product records. Each DataBean is a flat holder with
 * one getter and setter per field and no logic or validation, so any value set is returned
 * unchanged. oriPrice, disccount and curPrice are doubles; createdTime, updatedTime and outlineId
 * are longs. Every other field is a String, including ones read as flags or numbers.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.netlib.RespBean.BaseRespBean;

import java.util.List;

public class ProductRespBean extends BaseRespBean<List<ProductRespBean.DataBean>> {

    public static class DataBean {
        private String id;
        private String name;
        private String introduction;
        /**
         * A String here, unlike the int ageRange in CourseLevelRespBean, so the two cannot be
         * compared without parsing.
         */
        private String ageRange;
        /**
         * Prices are doubles, so arithmetic on them can show binary rounding: for example, 0.1 +
         * 0.2 gives 0.30000000000000004, so format values before display.
         */
        private double oriPrice;
        /**
         * Spelled disccount, and getDisccount and setDisccount follow that spelling; renaming the
         * field alone would leave the accessors mismatched.
         */
        private double disccount;
        private double curPrice;
        private String state;
        private String category;
        private String picUrl;
        private String traceId;
        /**
         * A primitive long, so it reads 0 when never set and cannot signal absence the way the
         * null String fields can.
         */
        private long createdTime;
        private long updatedTime;
        private String createdUser;
        private String createdUserName;
        private String updatedUser;
        private String updatedUserName;
        /**
         * A String here, unlike the int deleteFlag in CourseLevelRespBean, so checks on it compare
         * text.
         */
        private String deleteFlag;
        private String downPayment;
        /**
         * Start and end are held as plain strings, so any ordering or range check needs the caller
         * to parse them first.
         */
        private String shelfTimeStart;
        private String shelfTimeEnd;
        private String shelfType;
        private String introductionUrl;
        /**
         * A long that defaults to 0 when never set.
         */
        private long outlineId;
        private String code;
        /**
         * A String rather than a boolean, so a check must compare text with equals and allow for
         * null.
         */
        private String isBuy;
        private String currentUnLockLevel;
        private String currentUnCourse;
        private String course;
        private String studyProgress;
        /**
         * Held as text, so numeric use needs Integer.parseInt or similar, which throws
         * NumberFormatException on null or non-numeric values.
         */
        private String prdPkgBuyNum;

        /**
         * Also a String in CourseLevelRespBean.DataBean, so values from the two beans can be
         * compared directly with equals.
         */
        private String courseType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getAgeRange() {
            return ageRange;
        }

        public void setAgeRange(String ageRange) {
            this.ageRange = ageRange;
        }

        public double getOriPrice() {
            return oriPrice;
        }

        /**
         * Setters assign without checks, so negative or NaN prices pass through unchanged.
         */
        public void setOriPrice(double oriPrice) {
            this.oriPrice = oriPrice;
        }

        public double getDisccount() {
            return disccount;
        }

        public void setDisccount(double disccount) {
            this.disccount = disccount;
        }

        public double getCurPrice() {
            return curPrice;
        }

        public void setCurPrice(double curPrice) {
            this.curPrice = curPrice;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getTraceId() {
            return traceId;
        }

        public void setTraceId(String traceId) {
            this.traceId = traceId;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public long getUpdatedTime() {
            return updatedTime;
        }

        public void setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
        }

        public String getCreatedUser() {
            return createdUser;
        }

        public void setCreatedUser(String createdUser) {
            this.createdUser = createdUser;
        }

        public String getCreatedUserName() {
            return createdUserName;
        }

        public void setCreatedUserName(String createdUserName) {
            this.createdUserName = createdUserName;
        }

        public String getUpdatedUser() {
            return updatedUser;
        }

        public void setUpdatedUser(String updatedUser) {
            this.updatedUser = updatedUser;
        }

        public String getUpdatedUserName() {
            return updatedUserName;
        }

        public void setUpdatedUserName(String updatedUserName) {
            this.updatedUserName = updatedUserName;
        }

        public String getDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(String deleteFlag) {
            this.deleteFlag = deleteFlag;
        }

        public String getDownPayment() {
            return downPayment;
        }

        public void setDownPayment(String downPayment) {
            this.downPayment = downPayment;
        }

        public String getShelfTimeStart() {
            return shelfTimeStart;
        }

        public void setShelfTimeStart(String shelfTimeStart) {
            this.shelfTimeStart = shelfTimeStart;
        }

        public String getShelfTimeEnd() {
            return shelfTimeEnd;
        }

        public void setShelfTimeEnd(String shelfTimeEnd) {
            this.shelfTimeEnd = shelfTimeEnd;
        }

        public String getShelfType() {
            return shelfType;
        }

        public void setShelfType(String shelfType) {
            this.shelfType = shelfType;
        }

        public String getIntroductionUrl() {
            return introductionUrl;
        }

        public void setIntroductionUrl(String introductionUrl) {
            this.introductionUrl = introductionUrl;
        }

        public long getOutlineId() {
            return outlineId;
        }

        public void setOutlineId(long outlineId) {
            this.outlineId = outlineId;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getIsBuy() {
            return isBuy;
        }

        public void setIsBuy(String isBuy) {
            // Accepts any string; nothing here trims or normalises it, so comparisons elsewhere
            // must match the exact text received.
            this.isBuy = isBuy;
        }

        public String getCurrentUnLockLevel() {
            return currentUnLockLevel;
        }

        public void setCurrentUnLockLevel(String currentUnLockLevel) {
            this.currentUnLockLevel = currentUnLockLevel;
        }

        public String getCurrentUnCourse() {
            return currentUnCourse;
        }

        public void setCurrentUnCourse(String currentUnCourse) {
            this.currentUnCourse = currentUnCourse;
        }

        public String getCourse() {
            return course;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public String getStudyProgress() {
            return studyProgress;
        }

        public void setStudyProgress(String studyProgress) {
            this.studyProgress = studyProgress;
        }

        public String getPrdPkgBuyNum() {
            return prdPkgBuyNum;
        }

        public void setPrdPkgBuyNum(String prdPkgBuyNum) {
            this.prdPkgBuyNum = prdPkgBuyNum;
        }

        public String getCourseType() {
            return courseType;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }
    }
}
