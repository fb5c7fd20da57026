/*
 * Public-field holder for a name, mobile, address, email and creation time.
 */
package com.pribevo.app.asiptest.bean;

public class MyCallInfo {
    public String name;
    public String mobile;
    public String address;
    public String email;
    public String createtime;
}
