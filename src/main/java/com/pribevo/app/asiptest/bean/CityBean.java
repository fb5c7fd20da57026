/*
 * Simple holder pairing an id with a display name, both Strings and both null until their setters
 * run.
 */
package com.pribevo.app.asiptest.bean;

/**
 * 省市区域：id与名称
 */
public class CityBean {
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
