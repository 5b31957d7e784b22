/*
 * Requests app upgrade information in the background through one shared instance and posts the
 * result via sendData.
 */
package com.cyvozo.braintrain.api.presenter;

import com.cyvozo.braintrain.api.model.RespBean.UpgradeAppRespBean;
import com.cyvozo.braintrain.api.service.UpgradeAppService;

public class UpgradeAppPresenter extends BasePresenter {

    private static UpgradeAppPresenter instance = null;
    public static synchronized UpgradeAppPresenter getInstance(){
        if(instance == null){
            instance = new UpgradeAppPresenter();
        }
        return instance;
    }

    private UpgradeAppPresenter() {

    }

    /**
     * 获取APP升级信息
     */
    public void postUpdateApp() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // No tag is set here, so subscribers must recognize this event by its
                // UpgradeAppRespBean type rather than by a caller's tag.
                UpgradeAppRespBean data = UpgradeAppService.getInstance().postUpdateApp();

                sendData(data);
            }
        });
    }

}
