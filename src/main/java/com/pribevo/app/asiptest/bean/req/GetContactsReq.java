/*
 * Request holder of creater, p, ps and q as public Strings.
 */
package com.pribevo.app.asiptest.bean.req;

public class GetContactsReq extends BaseReq {
    public String creater;
    public String p;
    public String ps;
    public String q;
}
