package com.pribevo.app.asiptest.utils;

import org.linphone.MyLogUtil;

/**
 * [功能描述]：sip工具类
 */
public class LinPhoneUtil {
    //发送消息
    public static void sendTextMessage(String address, String messageToSend){
        // The message text is written to the log as given.
        MyLogUtil.showLog("【sendTextMessage】【消息内容】"+messageToSend);
    }
    //加载聊天室
    public static void initChatRoom(String sipUri){
    }
}
