/*
 * Adds a list of SummaryListBean items to BaseResp; the list starts null and the setter stores,
 * and the getter returns, the same reference.
 */
package com.pribevo.app.asiptest.bean.resp;

import com.pribevo.app.asiptest.bean.SummaryListBean;

import java.util.List;

public class SummaryListResp extends BaseResp {

    private List<SummaryListBean> summaryList;

    public List<SummaryListBean> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(List<SummaryListBean> summaryList) {
        this.summaryList = summaryList;
    }


}
