/*
 * Request holder of eight public Strings. reservtime is text, so whoever fills it decides its
 * format.
 */
package com.pribevo.app.asiptest.bean.req;

public class CallSaveReq extends BaseReq {
    public String userid;
    public String servicetype;
    public String callrecordid;
    public String summary;
    public String reservation;
    public String contactsid;
    public String reservtime;
    public String reservtype;
}
