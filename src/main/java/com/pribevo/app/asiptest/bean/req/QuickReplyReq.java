/*
 * Request holder of p, ps, q and cate as public Strings.
 */
package com.pribevo.app.asiptest.bean.req;

public class QuickReplyReq extends BaseReq {
    public String p;
    public String ps;
    public String q;
    public String cate;
}
