package com.pribevo.app.asiptest.bean.req;

/**
 * Does not extend BaseReq; every field is a String, the type and mode flags included.
 */
public class SendSmsReq {
    public String id;

    //联系人电话
    public String tel;
    //联系人ids 通过半角逗;分割
    public String contactIds;
    //短信类型 1-直接发送 0-手动添加
    public String smsCategory;
    //短信内容
    public String smsContent;
    //短信模板id
    public String smsTemplateId;
    //短信模板名称
    public String smsTemplateName;
    //短信名称
    public String smsName;
    //短信定时发送时间  （格式：yyyy-MM-dd HH:mm:ss）
    public String smsSendTimeStr;
    //发送方式 0：立即发送       1：定时发送
    public String smsSendType;
    public String telAddType;
    public String remarks;
}
