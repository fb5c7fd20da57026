package com.pribevo.app.asiptest.utils;

/**
 * Server addresses and shared state. The defaults are placeholders; MyApplication.initData
 * replaces BaseUrl, SocketAddress, fenjihao and freeswitch with the values saved in settings.
 */
public class Constant {
    // REST root; it ends in "/api/", whose 5 characters callers strip to get the web root.
    public static String BaseUrl = "http://aicc.example/api/";
    // socket.io origin, without a path; the namespaces are appended to it.
    public static String SocketAddress = "http://aicc.example";
    // Voiceprint service root, ending in "/".
    public static String VoiceUrl = "https://voiceprint.example:10000/";
    // SIP extension of this seat.
    public static String fenjihao = "";
    // SIP domain as host:port.
    public static String freeswitch = "pbx.example:5060";
    // Recording download path under BaseUrl, followed by ?id=...&authorization=...
    public static String recordfile = "callcenter/record/file";
    // IM socket state: 1 connected, -1 connect timeout.
    public static int socketSta = 0;
}
