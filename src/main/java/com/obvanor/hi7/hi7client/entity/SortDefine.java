/*
 * Short codes that IEntity implementations return from entitySort; Group and ExpressionEntity both
 * return SORT_GROUP, and GroupUserInfo returns 0, the value of SORT_FIREND.
 */
package com.obvanor.hi7.hi7client.entity;

/**
 * 排序定义.<br/>
 */
public class SortDefine {
    /**
     * 好友
     */
    public static final short SORT_FIREND = 0;
    /**
     * 群
     */
    public static final short SORT_GROUP = 1;
    /**
     * 加好友等
     */
    public static final short SORT_ADD_CONTACTS = 2;

    /**
     * 匹配信息
     * */
    public static final short SORT_PEIPEI = 3;

    public static final short SORT_BOTTLE = 4;

    /** 顶置 IM会话的好友请求*/
    public static final short SORT_FRIEND_WANTED = 5;

    public static final short SORT_HOT_GROUP = 6;
}
