/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry here
 * serves: only the members the speech module calls.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code) {
        super(code == 10118 ? "您好像没有说话哦" : "识别错误" + code);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
