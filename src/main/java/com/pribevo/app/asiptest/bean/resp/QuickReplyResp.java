/*
 * Page of TopicBean entries in topicList, plus totalElements as a separately sent total; the list
 * stays null until it is set.
 */
package com.pribevo.app.asiptest.bean.resp;

import com.pribevo.app.asiptest.bean.TopicBean;
import java.util.List;

public class QuickReplyResp {
    private List<TopicBean> topicList;
    private int totalElements;

    public List<TopicBean> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<TopicBean> topicList) {
        this.topicList = topicList;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }
}
