/*
 * Holds, in static fields shared across the process, the details of the customer in the current
 * call. Nothing here resets them, so each value stays until some caller overwrites it.
 */
package com.pribevo.app.asiptest.utils;

/**
 * [功能描述]：当前通话中的客户信息
 */
public class NowCallInfo {
    public static String name;
    public static String id;
    public static String email;
    public static String address;
    public static String city;
    public static String cityId;
    public static String province;
    public static String provinceId;
    public static String isp;
    public static String callid;
    //通话中的电话（呼入用电话显示）  ,是否外呼在开始外呼的时候直接赋值
    public static String mobile;
    //创建时间（第一次来电时间）
    public static String createtime;
    //是否是呼出
    public static boolean isCallOut=false;
    //是否是转接中的联系人  from=CONTENT后操作联系人
    public static boolean isContent=false;

    /**
     * 主叫
     */
    public  static String orgcallernumber;

    /**
     * 被叫
     */
    public  static String orgcalleenumber;


}
