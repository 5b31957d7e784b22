/*
 * Plain mutable holder for the signed-in user: identity (userId, mobile, childId), the session
 * values accessToken and requestId, a public key, and the child's profile. Every field has a plain
 * getter and setter with no checks, so any value, null included, is accepted.
 */
package com.cyvozo.braintrain.bean;

/**
 * The signed-in user, as the server sends it and as user.db stores it. sex is 0 for a boy, 1 for a
 * girl and -1 while unknown.
 */
public class UserInfo {
    private String userId;
    private String mobile;
    private String childId;
    private String pub_key;
    /**
     * A string, not a boolean, so callers compare its text rather than test it as a flag.
     */
    private String firstLogin;
    private String avatar;
    private String name;
    /**
     * Starts at -1, so a user whose sex was never set reads as unknown; the int default of 0 would
     * mean a boy.
     */
    private int sex = -1;
    private String birthday;
    /**
     * birthday and birthdayFormat are separate strings, and nothing here keeps them in step;
     * setting one leaves the other unchanged.
     */
    private String birthdayFormat;
    private String requestId;
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getPub_key() {
        return pub_key;
    }

    public void setPub_key(String pub_key) {
        this.pub_key = pub_key;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(String firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayFormat() {
        return birthdayFormat;
    }

    public void setBirthdayFormat(String birthdayFormat) {
        this.birthdayFormat = birthdayFormat;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
