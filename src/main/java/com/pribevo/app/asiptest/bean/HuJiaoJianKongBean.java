/*
 * Holds three public int counters, each defaulting to zero when unset.
 */
package com.pribevo.app.asiptest.bean;

public class HuJiaoJianKongBean {
    public int MISSCOUNT;
    public int QUEUECOUNT;
    public int CALLINGCOUNT;
}
