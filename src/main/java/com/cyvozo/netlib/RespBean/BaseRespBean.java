/*
 * A plain holder with no checks. hasData looks only at data and not at code, so a failed answer
 * that still carries data returns true. Callers must test code for success separately.
 */
package com.cyvozo.netlib.RespBean;

/**
 * 接口返回的基础结构: code ("0" 为成功), message, data. tag is set by the presenters so that
 * subscribers can tell whose request an answer belongs to.
 */
public class BaseRespBean<T> {

    private String code;
    private String message;
    private T data;
    private String tag;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean hasData() {
        return data != null;
    }
}
