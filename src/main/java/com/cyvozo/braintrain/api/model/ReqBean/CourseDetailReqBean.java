/*
 * Serializable request holding a package id and a level, both as strings. The constructor requires
 * both values, and each can be read or replaced through its accessor pair afterwards.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

import java.io.Serializable;

public class CourseDetailReqBean implements Serializable {
    private String pkgId;
    private String level;

    public CourseDetailReqBean(String pkgId, String level) {
        this.pkgId = pkgId;
        this.level = level;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
