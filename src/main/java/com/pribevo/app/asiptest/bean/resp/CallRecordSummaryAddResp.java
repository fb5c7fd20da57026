/*
 * Adds a list of tag beans to whatever BaseResp carries; the list starts null and is kept and
 * returned as the same reference, with no copy.
 */
package com.pribevo.app.asiptest.bean.resp;

import com.pribevo.app.asiptest.bean.PhoneSumerTagBean;

import java.util.List;

public class CallRecordSummaryAddResp extends BaseResp {


    private List<PhoneSumerTagBean> tagList;

    public List<PhoneSumerTagBean> getTagList() {
        return tagList;
    }

    public void setTagList(List<PhoneSumerTagBean> tagList) {
        this.tagList = tagList;
    }
}
