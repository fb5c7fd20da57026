/*
 * Pairs an agentserviceid with an unread count, both as Strings behind getters and setters.
 * Callers must parse the count before doing arithmetic on it and must handle null when it is
 * unset.
 */
package com.pribevo.app.asiptest.bean;

/**
 * 未读的num
 */

public class UnReadNumBean {
    private String agentserviceid;
    private String unreadnum;

    public String getAgentserviceid() {
        return agentserviceid;
    }

    public void setAgentserviceid(String agentserviceid) {
        this.agentserviceid = agentserviceid;
    }

    public String getUnreadnum() {
        return unreadnum;
    }

    public void setUnreadnum(String unreadnum) {
        this.unreadnum = unreadnum;
    }
}
