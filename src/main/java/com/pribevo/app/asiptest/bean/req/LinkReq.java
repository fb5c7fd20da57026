/*
 * Request holder of userid, contactsid, callid, agentserviceid and phone as Strings.
 */
package com.pribevo.app.asiptest.bean.req;

public class LinkReq extends BaseReq {
    public String userid;
    public String contactsid;
    public String callid;
    public String agentserviceid;
    public String phone;
}
