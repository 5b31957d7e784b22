/*
 * Gives presenters a background executor hook and EventBus delivery for responses.
 */
package com.cyvozo.braintrain.api.presenter;

import com.cyvozo.braintrain.BTApplication;
import com.cyvozo.netlib.RespBean.BaseRespBean;

import org.greenrobot.eventbus.EventBus;

public class BasePresenter {

    public void runOnBackground(Runnable runnable) {
        BTApplication.getInstance().executor.execute(runnable);
    }

    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void postStickyEvent(Object event) {
        // A sticky post also keeps the event, so subscribers that register later still receive the
        // most recent one of its type.
        EventBus.getDefault().postSticky(event);
    }

    protected void sendData(BaseRespBean respBean) {
        // A response with code "0" but no data is re-coded, so subscribers do not handle it as a
        // normal success.
        if ("0".equals(respBean.getCode()) && !respBean.hasData()) {
            respBean.setCode(" -1001");
        }
        postEvent(respBean);
    }

}
