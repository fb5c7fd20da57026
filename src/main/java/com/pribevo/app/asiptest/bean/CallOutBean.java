/*
 * Plain data holder with three public String fields and no behavior.
 */
package com.pribevo.app.asiptest.bean;

public class CallOutBean {
    public String id;
    public String callServiceId;
    public String tel;
}
