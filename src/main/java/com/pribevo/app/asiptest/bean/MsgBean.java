/*
 * Carries one message's title, content, sender, time and read flag, all as Strings, together with
 * a public scroll offset that the list UI writes directly.
 */
package com.pribevo.app.asiptest.bean;

import java.io.Serializable;

/**
 * 系统消息；isRead为"1"时未读
 */
public class MsgBean implements Serializable {
    private String id;
    private String title;
    private String content;
    /**
     * Compared as text, so code must test against the string "1"; a null value never equals it.
     */
    private String isRead;
    private String sender;
    private String senderName;
    /**
     * Kept as text, so it must be converted before any arithmetic or date formatting.
     */
    private String createDate;
    // 左滑按钮的滚动位置，仅界面使用
    public int scrollx;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
