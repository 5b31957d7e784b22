/*
 * Fetches the initialization parameters for the captcha check on the background executor, using
 * one lazily created shared instance. The tagged response is posted through sendData.
 */
package com.cyvozo.braintrain.api.presenter;

import com.cyvozo.braintrain.api.model.RespBean.GeeTestParamsRespBean;
import com.cyvozo.braintrain.api.service.GeeService;

public class GeePresenter extends BasePresenter {

    private static GeePresenter instance = null;
    public static synchronized GeePresenter getInstance(){
        if(instance == null){
            instance = new GeePresenter();
        }
        return instance;
    }

    private GeePresenter() {

    }

    /**
     * 获取极验验证码验证初始化参数
     */
    public void getGeeTestInit(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Takes no inputs, so the tag is the only way a subscriber links the posted
                // response to this call.
                GeeTestParamsRespBean respBean = GeeService.getInstance().getGeeTestInit();
                respBean.setTag(tag);

                sendData(respBean);
            }
        });
    }

}
