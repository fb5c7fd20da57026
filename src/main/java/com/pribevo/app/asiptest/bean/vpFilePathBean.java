/*
 * Holds only an id String identifying one recording record.
 */
package com.pribevo.app.asiptest.bean;

/**
 * 客户录音文件记录
 */
public class vpFilePathBean {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
