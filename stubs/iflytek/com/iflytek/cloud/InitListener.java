/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry here
 * serves: only the members the speech module calls.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
