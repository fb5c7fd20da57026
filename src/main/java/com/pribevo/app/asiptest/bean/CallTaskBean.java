/*
 * Serializable data holder for one call task or appointment. It is mapped from JSON with fastjson
 * and passed between screens as an Intent extra. Several fields differ only in spelling or case,
 * such as name and NAME, appointment_date and appointData, and serviceId and service_id. Each is
 * mapped on its own, so callers must pick whichever one is filled; CallTaskAdapter, for one, falls
 * back from name to NAME.
 */
package com.pribevo.app.asiptest.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 外呼任务或预约；sex：1男，0女
 */
public class CallTaskBean implements Serializable {
    private String id;
    private String tel;
    private String name;
    /**
     * Kept separate from name. The JSONField annotations on its getter and setter fix its JSON key
     * as "NAME", distinct from the lower-case "name" key.
     */
    private String NAME;
    private String email;
    private String sex;
    private String address;
    /**
     * CallTaskAdapter shows this value for appointment rows as received, with no formatting.
     */
    private String appointment_date;
    private String appointData;
    private String list_time;
    private String serviceId;
    private String service_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The getter and setter carry the same JSONField name, so reading and writing use one key.
     */
    @JSONField(name = "NAME")
    public String getNAME() {
        return NAME;
    }

    @JSONField(name = "NAME")
    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAppointment_date() {
        return appointment_date;
    }

    public void setAppointment_date(String appointment_date) {
        this.appointment_date = appointment_date;
    }

    public String getAppointData() {
        return appointData;
    }

    public void setAppointData(String appointData) {
        this.appointData = appointData;
    }

    public String getList_time() {
        return list_time;
    }

    public void setList_time(String list_time) {
        this.list_time = list_time;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }
}
