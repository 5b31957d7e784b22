/*
 * Response for playing a lesson: data gives the video URL plus the lesson name, level name and
 * category a player screen can show.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.netlib.RespBean.BaseRespBean;

/**
 * 课程视频: the video URL and the lesson's name, level name and category.
 */
public class CourseVideoRespBean extends BaseRespBean<CourseVideoRespBean.DataBean> {

    public static class DataBean {
        /**
         * The only field playback needs; the other three are display text.
         */
        private String videoUrl;
        private String lvlName;
        private String name;
        private String category;

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getLvlName() {
            return lvlName;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }
    }
}
