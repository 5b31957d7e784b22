/*
 * Loads the home page data in the background through a single shared instance and posts the tagged
 * result as an EventBus event via sendData.
 */
package com.cyvozo.braintrain.api.presenter;

import com.cyvozo.braintrain.api.model.RespBean.HomePageRespBean;
import com.cyvozo.braintrain.api.service.HomePageService;

public class HomePagePresenter extends BasePresenter {

    private static HomePagePresenter mHomePagePresenter = null;
    public static synchronized HomePagePresenter getInstance(){
        if(mHomePagePresenter == null){
            mHomePagePresenter = new HomePagePresenter();
        }
        return mHomePagePresenter;
    }

    private HomePagePresenter() {

    }

    /**
     * 获取主页数据
     */
    public void getHomePageData(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Each call issues a fresh request with no caching here, so repeated calls post
                // repeated events.
                HomePageRespBean homePageRespBean = HomePageService.getInstance().getHomePageData();
                homePageRespBean.setTag(tag);

                sendData(homePageRespBean);
            }
        });
    }

}
