/*
 * Request holder of sixteen public Strings. It has ImSaveReq's fields without summary and
 * servicetype, and adds categoryJson as a single String the caller fills.
 */
package com.pribevo.app.asiptest.bean.req;

public class ImSaveNewReq extends BaseReq {
    public String userid;
    public String contactsid;
    public String channel;
    public String agent;
    public String agentserviceid;
    public String agentusername;
    public String agentuserid;
    public String username;
    public String phonenumber;
    public String email;
    public String logindate;
    public String agentno;
    public String reservation;
    public String reservtime;
    public String reservtype;
    public String categoryJson;
}
