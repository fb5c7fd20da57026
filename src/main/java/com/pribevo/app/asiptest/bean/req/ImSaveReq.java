/*
 * Request holder of seventeen public Strings: ImSaveNewReq's fields plus summary and servicetype,
 * minus categoryJson. The two classes share no code, so a field added to one does not appear in
 * the other.
 */
package com.pribevo.app.asiptest.bean.req;

public class ImSaveReq extends BaseReq {
    public String userid;
    public String contactsid;
    public String summary;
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
    public String servicetype;
    public String reservation;
    public String reservtime;
    public String reservtype;
}
