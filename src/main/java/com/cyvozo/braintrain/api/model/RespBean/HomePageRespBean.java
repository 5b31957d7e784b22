/*
 * Response configuring the home screen: a list of banners and a list of featured videos, each
 * entry pairing an image URL with a target URL. Everything is read-only once parsed.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.netlib.RespBean.BaseRespBean;

import java.util.List;

/**
 * 首页配置: banners and the featured video.
 */
public class HomePageRespBean extends BaseRespBean<HomePageRespBean.DataBean> {

    public static class DataBean {
        private List<BannerConfigBean> bannerConfig;
        /**
         * Either list stays null when the response omits it, so callers check both before showing
         * banners or videos.
         */
        private List<VideoconfigBean> videoconfig;

        public List<BannerConfigBean> getBannerConfig() {
            return bannerConfig;
        }

        public List<VideoconfigBean> getVideoconfig() {
            return videoconfig;
        }

        /**
         * fileUrl is the image, jumpUrl the page a tap opens.
         */
        public static class BannerConfigBean {
            /**
             * Banner entries have no description, unlike VideoconfigBean.
             */
            private String fileUrl;
            private String jumpUrl;

            public String getFileUrl() {
                return fileUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }
        }

        /**
         * fileUrl is the cover image, jumpUrl the video.
         */
        public static class VideoconfigBean {
            private String fileUrl;
            private String jumpUrl;
            /**
             * Caption text shown with the video cover; banners carry nothing like it.
             */
            private String description;

            public String getFileUrl() {
                return fileUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
