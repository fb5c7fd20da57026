/*
 * Unlike most requests here, it does not extend BaseReq; it holds six public String fields.
 */
package com.pribevo.app.asiptest.bean.req;

public class TelSaveSummaryReq  {
    public String statuseventid;
    public String categoryJson;
    public String contactsid;
    public String reservation;
    public String reservtime;
    public String reservtype;
}
