/*
 * One page of chat messages in data, with totalElements as a separately sent count that is not
 * computed from the size of data.
 */
package com.pribevo.app.asiptest.bean.resp;

import com.pribevo.app.asiptest.bean.MessageBean;
import java.util.List;

/**
 * 聊天记录的一页，data从新到旧
 */
public class ChatHistoryResp {
    private List<MessageBean> data;
    private int totalElements;

    public List<MessageBean> getData() {
        return data;
    }

    public void setData(List<MessageBean> data) {
        this.data = data;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }
}
