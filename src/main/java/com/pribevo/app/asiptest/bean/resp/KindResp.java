/*
 * Id and display name of one kind entry, both Strings that stay null until set.
 */
package com.pribevo.app.asiptest.bean.resp;

/**
 * 客户类型
 */
public class KindResp {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
