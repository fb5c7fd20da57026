/*
 * Holds a single public String key field, which is null until assigned.
 */
package com.pribevo.app.asiptest.bean;

public class SWListBean {
    /**
     * 主键id
     */
    public String uid;
}
