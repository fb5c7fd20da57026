/*
 * Page of call tasks in content with a total count; unlike several responses here it does not
 * extend BaseResp, so it has no error fields.
 */
package com.pribevo.app.asiptest.bean.resp;

import com.pribevo.app.asiptest.bean.CallTaskBean;
import java.util.List;

public class CallTaskResp {
    private List<CallTaskBean> content;
    private int total;

    public List<CallTaskBean> getContent() {
        return content;
    }

    public void setContent(List<CallTaskBean> content) {
        this.content = content;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
