/*
 * page and size are Strings, so numeric values must be passed as text.
 */
package com.pribevo.app.asiptest.bean.req;

public class SearchKnowledgeReq extends BaseReq {
    public String page;
    public String size;
    public String question;
    public String channelId;
}
