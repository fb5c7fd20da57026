/*
 * Holds only a creation time, as a String that must be parsed before numeric use.
 */
package com.pribevo.app.asiptest.bean;

/**
 * 服务小结，createtime为毫秒时间戳
 */
public class NewSummeryBean {
    private String createtime;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
