/*
 * Logged-in user's identity, organization and permission flags, extending BaseResp so one response
 * carries both the error fields and the user data. The boolean flags default to false, so a flag
 * missing from the data reads as not granted.
 */
package com.pribevo.app.asiptest.bean.resp;

/**
 * 登录用户信息；agent、callcenter为IM坐席与电话坐席权限，bindVocalPrint为是否已绑定声纹
 */
public class UserInfoResp extends BaseResp {
    private String id;
    private String username;
    private String uname;
    /**
     * orgi and organ are separate Strings, and neither is derived from the other.
     */
    private String orgi;
    private String organ;
    private boolean agent;
    private boolean callcenter;
    /**
     * Like the other flags, false unless explicitly set.
     */
    private boolean admin;
    private boolean bindVocalPrint;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getOrgi() {
        return orgi;
    }

    public void setOrgi(String orgi) {
        this.orgi = orgi;
    }

    public String getOrgan() {
        return organ;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    public boolean isAgent() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public boolean isCallcenter() {
        return callcenter;
    }

    public void setCallcenter(boolean callcenter) {
        this.callcenter = callcenter;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isBindVocalPrint() {
        return bindVocalPrint;
    }

    public void setBindVocalPrint(boolean bindVocalPrint) {
        this.bindVocalPrint = bindVocalPrint;
    }
}
