/*
 * Common error fields that response classes inherit by extending this class; errCode reads 0 and
 * errMessage null until set.
 */
package com.pribevo.app.asiptest.bean.resp;

public class BaseResp {
    private int errCode;
    private String errMessage;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }
}
