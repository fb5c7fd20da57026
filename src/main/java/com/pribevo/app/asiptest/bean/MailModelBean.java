/*
 * Plain data holder with eleven public String fields named in upper case, and no accessors or
 * logic; unset fields stay null.
 */
package com.pribevo.app.asiptest.bean;

public class MailModelBean {
    public String TYPE;
    public String ID;
    public String CONTENT;
    public String NAME;
    public String STATUS;
    public String SIGN;
    public String MTYPE;
    public String REMARK;
    public String CREATE_TIME;
    public String ORGI;
    public String SIGN_ID;
}
