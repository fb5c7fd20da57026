/*
 * Holds one message record as flat private fields behind plain getters and setters, with no logic
 * of its own. Extending LitePalSupport lets an instance be saved to and loaded from the app's
 * SQLite database through the LitePal ORM. Implementing Serializable lets the whole object go
 * through Java serialization. Every field is a String except newType, so times, sizes, counts and
 * status flags are stored as text, and any parsing or comparison is left to callers. Field
 * declarations are scattered between the accessors, which Java allows: topic and aichat are read
 * by getters placed above them.
 */
package com.pribevo.app.asiptest.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * 通知
 */

public class MessageBean extends LitePalSupport implements Serializable {
    /**
     * Stored exactly as set; no method here derives it from message or checks it against filesize
     * or msgtype.
     */
    private String filename;
    /**
     * The only primitive field, so a fresh or never-set object reads 0 here while every String
     * field reads null, and 0 cannot be told apart from "not set".
     */
    private int newType;


    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * 坐席id
     */
    private String agentno;

    public String getAgentno() {
        return agentno;
    }

    public void setAgentno(String agentno) {
        this.agentno = agentno;
    }

    public int getNewType() {
        return newType;
    }

    public void setNewType(int newType) {
        this.newType = newType;
    }

    /**
     * 坐席
     */
    private String agentuser;

    public String getAgentuser() {
        return agentuser;
    }

    public void setAgentuser(String agentuser) {
        this.agentuser = agentuser;
    }

    /**
     * A String chosen by callers, separate from the numeric row id that LitePal assigns when the
     * object is saved.
     */
    private String newId;

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    /**
     * Like every String field in this class, these have no initial value and stay null until their
     * setter is called.
     */
    private String appid;
    /**
     * 用户ID
     */
    private String userid;
    private String username;
    /**
     * 坐席id
     */
    private String touser;
    private String cooperation;
    private String filterscript;

    /**
     * Free text rather than an enum, so any value is stored unchecked, and nothing here maps it to
     * newType.
     */
    private String msgtype;

    private String creater;
    private String usession;
    /**
     * UnReadNumBean has a field of the same name, which it pairs with an unread count.
     */
    private String agentserviceid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Independent of agentno even though both carry the same 坐席id note. Setting one never updates
     * the other, so a caller that needs them equal must set both.
     */
    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getCooperation() {
        return cooperation;
    }

    public void setCooperation(String cooperation) {
        this.cooperation = cooperation;
    }

    public String getFilterscript() {
        return filterscript;
    }

    public void setFilterscript(String filterscript) {
        this.filterscript = filterscript;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getUsession() {
        return usession;
    }

    public void setUsession(String usession) {
        this.usession = usession;
    }

    public String getAgentserviceid() {
        return agentserviceid;
    }

    public void setAgentserviceid(String agentserviceid) {
        this.agentserviceid = agentserviceid;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAichat() {
        return aichat;
    }

    public void setAichat(String aichat) {
        this.aichat = aichat;
    }

    private String topic;


    private String aichat;
    /**
     * Stored as set. Going by its comment, puremsg should hold this content with surplus tags
     * removed, but no method here does that stripping, so callers must fill both and keep them
     * consistent.
     */
    private String message;
    /**
     * 排除多余的标签后的消息内容
     */
    private String puremsg;
    /**
     * Kept as a String rather than a boolean, so callers compare read state as text, and null
     * means it was never set.
     */
    private String readstatus;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPuremsg() {
        return puremsg;
    }

    public void setPuremsg(String puremsg) {
        this.puremsg = puremsg;
    }

    public String getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(String readstatus) {
        this.readstatus = readstatus;
    }

    public String getUseful() {
        return useful;
    }

    public void setUseful(String useful) {
        this.useful = useful;
    }

    public String getOrgi() {
        return orgi;
    }

    public void setOrgi(String orgi) {
        this.orgi = orgi;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLastagentmsgtime() {
        return lastagentmsgtime;
    }

    public void setLastagentmsgtime(String lastagentmsgtime) {
        this.lastagentmsgtime = lastagentmsgtime;
    }

    public String getLastmsgtime() {
        return lastmsgtime;
    }

    public void setLastmsgtime(String lastmsgtime) {
        this.lastmsgtime = lastmsgtime;
    }

    public String getAgentreplytime() {
        return agentreplytime;
    }

    public void setAgentreplytime(String agentreplytime) {
        this.agentreplytime = agentreplytime;
    }

    public String getAgentreplyinterval() {
        return agentreplyinterval;
    }

    public void setAgentreplyinterval(String agentreplyinterval) {
        this.agentreplyinterval = agentreplyinterval;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getDatastatus() {
        return datastatus;
    }

    public void setDatastatus(String datastatus) {
        this.datastatus = datastatus;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getQuickagent() {
        return quickagent;
    }

    public void setQuickagent(String quickagent) {
        this.quickagent = quickagent;
    }

    public String getTokenum() {
        return tokenum;
    }

    public void setTokenum(String tokenum) {
        this.tokenum = tokenum;
    }

    public String getUnknown() {
        return unknown;
    }

    public void setUnknown(String unknown) {
        this.unknown = unknown;
    }

    public String getQuestionOverridable() {
        return questionOverridable;
    }

    public void setQuestionOverridable(String questionOverridable) {
        this.questionOverridable = questionOverridable;
    }

    public String getRecommendSize() {
        return recommendSize;
    }

    public void setRecommendSize(String recommendSize) {
        this.recommendSize = recommendSize;
    }

    public String getContextid() {
        return contextid;
    }

    public void setContextid(String contextid) {
        this.contextid = contextid;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    /**
     * The fields from here on are all Strings, including timestamps such as lastmsgtime,
     * updatetime and createdate and numbers such as filesize, duration and tokenum. Sorting or
     * arithmetic on them needs conversion first, because string order can differ from numeric
     * order: "9" sorts after "10".
     */
    private String useful;
    private String orgi;
    private String channel;
    private String lastagentmsgtime;
    private String lastmsgtime;
    private String agentreplytime;
    private String agentreplyinterval;
    private String filesize;
    private String datastatus;
    private String updatetime;
    private String duration;
    private String quickagent;
    private String tokenum;
    private String unknown;
    private String questionOverridable;
    private String recommendSize;
    private String contextid;
    private String calltype;
    private String createdate;

}
