/*
 * Mutable static fields that hold runtime values shared across the app. They are not synchronized
 * and keep the defaults shown until some caller assigns them.
 */
package com.obvanor.hi7.hi7client.network;

/**
 * 网络与界面共用的运行时值。
 */
public class CommuConst {
    public static String token;
    public static String SessionId = "";
    public static String CHANNEL;
    public static String Source = "Android";
    public static boolean Login_Again = false;
    public static boolean Status_First = false;
    public static int screenWidth;
    public static int screenHeight;
    public static int Type_Sex = 3;
}
