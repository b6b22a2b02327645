/*
 * String codes that CommandDispatcher compares with a command message's name to pick the handler
 * whose getCode returns the same value.
 */
package com.obvanor.hi7.hi7client.im.command;

public class CommandCodes {

    public static final String GROUP_CREATE = "4";
    public static final String GROUP_UPDATE = "27";
    public static final String ADD_FRIEND = "22";// 添加好友
    public static final String PEIPEI_LIKE = "31";// 配配点赞

    public static final String EVENT_40 = "40";

    public static final String COMMENT = "60";// 评论

    public static final String COMMENT_REPLY = "62";// 评论回复

    public static final String FORUM_TOP_TIP = "63";// 贴吧顶部提示消息

    public static final String RANK_EXPOSED = "64";// 被揭榜了
    public static final String EVENT_70 = "70";
    /**
     * Unlike the other codes this is an int, so it cannot be used directly as a key in the
     * String-keyed handler map.
     */
    public static final int EVENT_71 = 71;
}
