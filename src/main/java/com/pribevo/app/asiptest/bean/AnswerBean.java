/*
 * Holder for one answer string, with a getter and setter.
 */
package com.pribevo.app.asiptest.bean;

/**
 * 知识库答案（html）
 */
public class AnswerBean {
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
