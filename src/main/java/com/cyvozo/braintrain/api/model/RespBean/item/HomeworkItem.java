/*
 * One homework question as the server sends it: a title, an optional picture, four options A to D,
 * the right answer and an audio URL. All fields are read-only; there are no setters.
 */
package com.cyvozo.braintrain.api.model.RespBean.item;

/**
 * 一道作业题. answerType 2: the options are image URLs, otherwise text; picFlag 0: no picture.
 */
public class HomeworkItem {
    private String id;
    private String title;
    private int picFlag;
    /**
     * Only meaningful when picFlag is not 0.
     */
    private String picUrl;
    private int answerType;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String answer;
    /**
     * Audio for the question, separate from the picture and the options.
     */
    private String audioUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPicFlag() {
        return picFlag;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getAnswerType() {
        return answerType;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
