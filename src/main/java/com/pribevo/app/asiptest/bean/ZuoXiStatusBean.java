/*
 * Snapshot of one agent's state as public fields, almost all Strings. Flags such as monitor and
 * alreadyAnswered are the text values "1" or "0". Several fields carry the same comment or similar
 * names, such as state and status, or username and uname, and nothing here keeps them consistent.
 */
package com.pribevo.app.asiptest.bean;

/**
 * 坐席状态的bean
 */
public class ZuoXiStatusBean {

    public String agent;                  //坐席
    public String state;                  //状态
    public String status;                 //状态
    public String ccname;                  //坐席账号
    public String statusTime;                //仪表盘状态开始时间
    public String longStatusTime;               //坐席某个状态总耗时
    public String queueId;                //队列id
    public String queue;                  //队列名
    public String callid;                  //分机号
    public String callInTime;
    public String phone;                  //正在通话
    public String outCallTime;
    /**
     * An int, unlike the text flags beside it, so a never-set value reads 0, which means not away.
     */
    public int isDicLoginStatus;             //是否是暂时离开状态1 暂时离开 0不是暂时离开
    public String monitor;                      //是否被监听 1 被监听 0没有被监听
    public String alreadyAnswered;                      //是否已经接听 1已经接听 0没有接听
    public String ccagentid;
    public String agentId;
    public String incount;
    public String outcount;
    public String outboundCall;
    public String fsextenname;
    public String worknum;
    public String username;
    public String uname;
    public String qname;
}
