/*
 * Request holder carrying only callid and ccagentid, both as public Strings.
 */
package com.pribevo.app.asiptest.bean.req;

public class CallRecordSummaryListReq extends BaseReq{
    public String callid;
    public String ccagentid;
}
