/*
 * Request holder of eleven public String fields, including p, ps, start and end; unset fields stay
 * null.
 */
package com.pribevo.app.asiptest.bean.req;

public class CallRecordListReq extends BaseReq {
    public String ps;
    public String p;
    public String ccagentid;
    public String start;
    public String end;
    public String phone;
    public String summary;
    public String area;
    public String answerStatus;
    public String calldirector;
    public String logStr;
}
