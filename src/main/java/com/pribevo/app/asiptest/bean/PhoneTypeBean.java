/*
 * Pairs a display name with a status code; the two-argument constructor builds fixed entries,
 * while the empty one leaves both fields for setters to fill.
 */
package com.pribevo.app.asiptest.bean;

/**
 * 电话坐席状态：名称与状态码（ready、notready、logout、summary……）
 */
public class PhoneTypeBean {
    private String name;
    private String code;

    public PhoneTypeBean() {
    }

    public PhoneTypeBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
