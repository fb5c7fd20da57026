/*
 * Request fields for fetching one page of chat history, layered on BaseReq; all three are Strings,
 * so page numbers and sizes are converted to text before they are set.
 */
package com.pribevo.app.asiptest.bean.req;

/**
 * 聊天记录查询：会话id（AgentuserResp.newId）、从1开始的页码与每页条数
 */
public class ChatMessageHistoryReq extends BaseReq {
    private String agentUserId;
    private String page;
    private String pageSize;

    public String getAgentUserId() {
        return agentUserId;
    }

    public void setAgentUserId(String agentUserId) {
        this.agentUserId = agentUserId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
