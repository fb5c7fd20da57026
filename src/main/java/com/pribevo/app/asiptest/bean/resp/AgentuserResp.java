/*
 * Holds one chat session both as received from the server and, through LitePalSupport, as a row in
 * the local database. ImZuoXiFragment saves a session the first time it sees it, looks stored rows
 * up by newId, and copies lastmsg and updatetime back when the stored copy is newer. All server
 * fields are Strings, so timestamps are parsed with Long.parseLong wherever they are compared.
 */
package com.pribevo.app.asiptest.bean.resp;

import org.litepal.crud.LitePalSupport;
import java.io.Serializable;

/**
 * 一个访客会话（坐席用户）。newId为服务端的会话id（LitePal保留了id列）；lastmessage、updatetime为毫秒时间戳
 */
public class AgentuserResp extends LitePalSupport implements Serializable {
    // 左滑按钮的滚动位置，仅界面使用
    public transient int scrollx;
    /**
     * Key for every local lookup: the fragment queries where("newId = ?") and reads only the first
     * matching row.
     */
    private String newId;
    private String appid;
    private String username;
    private String userid;
    private String orgi;
    private String agentserviceid;
    private String snsuser;
    private String agentno;
    private String channel;
    /**
     * Sort key for the default order; a null or non-numeric value sorts as 0, which puts the
     * session last.
     */
    private String logindate;
    private String email;
    private String phone;
    /**
     * Replaced from the stored row when that row is newer, so it can be fresher than what the
     * server sent.
     */
    private String lastmsg;
    /**
     * Set from the stored updatetime during a merge and from an incoming message's updatetime, so
     * it tracks message time rather than login time.
     */
    private String lastmessage;
    /**
     * Decides which copy wins a merge: the stored value is used when it parses larger than the
     * server's, or when the server's is null.
     */
    private String updatetime;

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrgi() {
        return orgi;
    }

    public void setOrgi(String orgi) {
        this.orgi = orgi;
    }

    public String getAgentserviceid() {
        return agentserviceid;
    }

    public void setAgentserviceid(String agentserviceid) {
        this.agentserviceid = agentserviceid;
    }

    public String getSnsuser() {
        return snsuser;
    }

    public void setSnsuser(String snsuser) {
        this.snsuser = snsuser;
    }

    public String getAgentno() {
        return agentno;
    }

    public void setAgentno(String agentno) {
        this.agentno = agentno;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLogindate() {
        return logindate;
    }

    public void setLogindate(String logindate) {
        this.logindate = logindate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public String getLastmessage() {
        return lastmessage;
    }

    public void setLastmessage(String lastmessage) {
        this.lastmessage = lastmessage;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
