/*
 * Request holder that pairs ccagentid with sipcontact, both as public Strings.
 */
package com.pribevo.app.asiptest.bean.req;

public class ContactUpdateReq extends BaseReq {
    public String ccagentid;
    public String sipcontact;
}
