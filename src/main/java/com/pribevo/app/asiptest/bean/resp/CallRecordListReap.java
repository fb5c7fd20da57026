/*
 * Page of call records plus a total count, extending BaseResp so the same object also carries
 * errCode and errMessage.
 */
package com.pribevo.app.asiptest.bean.resp;

import com.pribevo.app.asiptest.bean.CallRecordListBean;
import java.util.List;

public class CallRecordListReap extends BaseResp {
    private List<CallRecordListBean> data;
    private int total;

    public List<CallRecordListBean> getData() {
        return data;
    }

    public void setData(List<CallRecordListBean> data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
