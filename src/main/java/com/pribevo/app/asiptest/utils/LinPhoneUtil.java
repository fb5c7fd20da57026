/*
 * Sends a SIP text message through the Linphone core held by ATestLinphoneService. sendTextMessage
 * builds a SIP URI from the address and Constant.freeswitch, and initChatRoom stores the looked-up
 * room in the static chatRoom that both methods share. When there is no core or no room, the
 * message is dropped without any error.
 */
package com.pribevo.app.asiptest.utils;

import com.pribevo.app.asiptest.utils.atest.ATestLinphoneService;

import org.linphone.MyLogUtil;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;

/**
 * [功能描述]：sip工具类
 */
public class LinPhoneUtil {
    private static ChatRoom chatRoom;

    //发送消息
    public static void sendTextMessage(String address, String messageToSend){
        MyLogUtil.showLog("【sendTextMessage】【消息内容】"+messageToSend);
        // For example, address "1001" gives "sip:1001@" followed by Constant.freeswitch.
        initChatRoom("sip:" + address + "@" + Constant.freeswitch);
        if (chatRoom != null) {
            chatRoom.createMessage(messageToSend).send();
        }
    }
    //加载聊天室
    public static void initChatRoom(String sipUri){
        Core core = ATestLinphoneService.getCore();
        // A missing core leaves chatRoom null instead of throwing, and the check in
        // sendTextMessage then skips the send.
        chatRoom = core == null ? null : core.getChatRoomFromUri(sipUri);
    }
}
