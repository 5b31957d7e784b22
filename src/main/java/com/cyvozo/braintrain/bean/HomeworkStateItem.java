/*
 * Mutable record of one answered question, filled through setters. Unlike HomeworkItem, it carries
 * only the ids, the answer type, the right answer and the outcome.
 */
package com.cyvozo.braintrain.bean;

/**
 * One answer sent to the server: the lesson, the question, its answer type and right answer, and
 * the result (1 right, 0 wrong).
 */
public class HomeworkStateItem {
    private String courseId;
    private String questionId;
    private int answerType;
    private String answer;
    /**
     * Defaults to 0, so an item whose result is never set reads as a wrong answer.
     */
    private int result;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
