/*
 * Holds the intent action strings the app broadcasts for user and location events. In the shown
 * code, initUser sends Broadcast_Login and loginUser(false) sends Broadcast_LoginOut through
 * sendBroadcast.
 */
package com.obvanor.hi7.hi7client.baseapp;

/**
 * Holds constants only. A receiver hears one of these broadcasts only if its IntentFilter adds the
 * same action string.
 */
public class BroadcastConst {
    //通知广播
    public static final String Broadcast_Notify = "notify";
    //完善资料
    public static final String Broadcast_Change = "com.user.change.notify";
    //登陆成功
    public static final String Broadcast_Login = "com.user.login.notify";
    //注销
    public static final String Broadcast_LoginOut = "com.user.loginout.notify";
    //注册
    public static final String Broadcast_Regist = "com.user.regist.notify";
    //获取好友列表
    public static final String Broadcast_Friend = "com.user.friend.notify";
    //获取头像自定义控件
    public static final String Broadcast_Icon = "com.user.icon.notify";
    //location
    public static final String Broadcast_Location = "com.gps.location.notify";
    //ACROSS 广播
    public static final String Broadcast_Across = "com.user.across.notify";

}
