/*
 * Plain data holder of twenty-five public String fields with no methods. Every value, including
 * sortindex, createtime and haschild, is kept as text, so callers must parse any number, date or
 * flag themselves.
 */
package com.pribevo.app.asiptest.bean;

public class MailTypeBean {
    public String id;
    public String parentid;
    public String title;
    public String name;
    public String url;
    public String catetype;
    public String memo;
    public String code;
    public String discode;
    public String dicid;
    public String ctype;
    public String creater;
    public String createtime;
    public String orgi;
    public String rules;
    public String sortindex;
    public String module;
    public String updatetime;
    public String iconstr;
    public String menutype;
    public String mlevel;
    public String description;
    public String defaultvalue;
    public String haschild;
    public String iconskin;
}
