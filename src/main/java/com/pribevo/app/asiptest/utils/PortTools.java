/*
 * Resolves the login address and port, preferring values stored on MyApplication and falling back
 * to the given ones.
 */
package com.pribevo.app.asiptest.utils;

import com.pribevo.app.asiptest.application.MyApplication;

public class PortTools {

    /**如果全局有ip地址则使用全局的,否则使用传入的地址*/
    public static String getIpAddress(String address){
        String loginAddress = MyApplication.theIpAddress;
        if(loginAddress==null||"".equals(loginAddress)){
            loginAddress = address;
        }
        return loginAddress;
    }


    /**返回全局保存的端口号*/
    public static int getPort(){
        return MyApplication.thePort;
    }
    /**传入的端口号大于0则使用传入的，否则使用全局保存的端口号*/
    public static int getPort(int port){
        int loginPort = port;
        // For example, getPort(5060) returns 5060, while getPort(0) or getPort(-1) returns
        // MyApplication.thePort.
        if(loginPort<=0){
            loginPort = MyApplication.thePort;
        }

        return loginPort;
    }

}
