/*
 * One reply entry as an id and its content text; QuickReplyResp carries a page of these in
 * topicList.
 */
package com.pribevo.app.asiptest.bean;

/**
 * 一条常用语
 */
public class TopicBean {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
