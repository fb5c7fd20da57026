/*
 * Carries one contact's details and is Serializable, so a whole record can pass through Java
 * serialization. Every field is a String except createtime, which is a long.
 */
package com.pribevo.app.asiptest.bean.resp;

import java.io.Serializable;

/**
 * 联系人；gender：1男，0女，-1未知；createtime为毫秒时间戳
 */
public class ConstactRespBean implements Serializable {
    private String id;
    private String name;
    /**
     * Held separately from phone; neither number is derived from the other.
     */
    private String mobileno;
    private String phone;
    private String email;
    /**
     * Stored as text, so checks compare against strings such as "1" rather than ints, and an unset
     * value is null.
     */
    private String gender;
    private String ckind;
    /**
     * Kept as a String with no format enforced here, so any parsing is up to the reader.
     */
    private String cbirthday;
    private String shares;
    /**
     * Province and city are free Strings; nothing here checks that the city belongs to the
     * province.
     */
    private String province;
    private String city;
    private String address;
    private String memo;
    /**
     * Primitive long, so an unset time reads as 0 rather than null, unlike the String timestamps
     * used in the other beans.
     */
    private long createtime;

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

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCkind() {
        return ckind;
    }

    public void setCkind(String ckind) {
        this.ckind = ckind;
    }

    public String getCbirthday() {
        return cbirthday;
    }

    public void setCbirthday(String cbirthday) {
        this.cbirthday = cbirthday;
    }

    public String getShares() {
        return shares;
    }

    public void setShares(String shares) {
        this.shares = shares;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
