/*
 * One question with its list of answers; answers stays null rather than empty until set, so
 * callers must check it before iterating.
 */
package com.pribevo.app.asiptest.bean.resp;

import com.pribevo.app.asiptest.bean.AnswerBean;
import java.util.List;

/**
 * 知识库问题与答案
 */
public class KnowledgeResp {
    private String question;
    private List<AnswerBean> answers;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<AnswerBean> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswerBean> answers) {
        this.answers = answers;
    }
}
