/*
 * Pairs a list of ConstactRespBean items with an int total set separately, so nothing keeps
 * totalElements equal to the list size, and the total defaults to 0.
 */
package com.pribevo.app.asiptest.bean.resp;

import java.util.List;

public class GetContactsResp extends BaseResp {

    List<ConstactRespBean> topicList;
    int totalElements;

    public List<ConstactRespBean> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<ConstactRespBean> topicList) {
        this.topicList = topicList;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }
}
