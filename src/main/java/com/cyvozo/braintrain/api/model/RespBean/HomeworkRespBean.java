/*
 * Response whose data holds an audio-guide flag and a list of HomeworkItem questions.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.braintrain.api.model.RespBean.item.HomeworkItem;
import com.cyvozo.netlib.RespBean.BaseRespBean;

import java.util.List;

public class HomeworkRespBean extends BaseRespBean<HomeworkRespBean.DataBean> {

    public static class DataBean {

        /**
         * A primitive boolean, so it reads false when never set.
         */
        private boolean isAudioGuide;
        /**
         * Null until set, so callers must check it before iterating over the questions.
         */
        private List<HomeworkItem> questions;

        public boolean isAudioGuide() {
            return isAudioGuide;
        }

        public void setAudioGuide(boolean isAudioGuide) {
            this.isAudioGuide = isAudioGuide;
        }

        public List<HomeworkItem> getQuestions() {
            return questions;
        }

        public void setQuestions(List<HomeworkItem> questions) {
            this.questions = questions;
        }
    }
}
