/*
 * Request body for saving the child's profile, filled through the setters; fields left unset stay
 * null, except sex, which stays 0, the value UserInfo reads as a boy.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

/**
 * 完善信息: the child's profile.
 */
public class CompleteInfoReqBean {
    private String name;
    private int sex;
    private String childId;
    private String birthday;
    private String avatar;

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
