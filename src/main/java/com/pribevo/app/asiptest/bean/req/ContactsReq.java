/*
 * Holds contact fields as public Strings. Nothing here enforces a format for cbirthday or getdate,
 * and id stays null until set.
 */
package com.pribevo.app.asiptest.bean.req;

public class ContactsReq extends BaseReq {
    public String name;
    public String mobileno;
    public String email;
    public String gender;
    public String memo;
    public String phone;
    public String address;
    public String cbirthday;
    public String ckind;
    public String shares;
    public String province;
    public String city;
    public String getdate;
    public String id;
}
