/*
 * Generic mutable event: a type code tells subscribers what happened, the success flag gives the
 * outcome, and data carries an optional payload whose type depends on the event. Fields default to
 * 0, false and null.
 */
package com.cyvozo.braintrain.checkversion.v2.event;

/**
 * 版本检查经 EventBus 发出的事件：类型码、是否成功、附带数据
 */
public class CommonEvent<T> {

    private int eventType;
    private boolean successful;
    private T data;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
