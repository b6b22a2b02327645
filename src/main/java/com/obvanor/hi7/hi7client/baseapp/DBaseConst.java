/*
 * Holds the keys under which user data and settings are stored through SharedPreferencesUtil. At
 * login, SNSApplication.setUserDatabase writes many of them in one batch. On startup, onCreate
 * reads USER_TOKEN back, and getMeidoPath reads USER_NAME to build a directory path.
 */
package com.obvanor.hi7.hi7client.baseapp;

public class DBaseConst {

    /**
     * Stored as text, because setUserDatabase appends an empty string to getUserH2Value(): a value
     * of 5 is saved as "5".
     */
    public static final String USER_H2VALUE = "USER_H2VALUE";
    public static final String USER_NICK = "USER_NICK";
    public static final String USER_SIGNATURE = "USER_SIGNATURE";
    public static final String USER_ID = "USER_ID";
    /**
     * The key text is "USER_SQL_NEAR_MESSAGE", which differs from the field name.
     */
    public static final String USER_NEAR_MESSAGE = "USER_SQL_NEAR_MESSAGE";
    public static final String USER_LOGIN_SESSION = "USER_LOGIN_SESSION";
    /**
     * Written at login from getSTOKEN(). SNSApplication.onCreate reads it to restore
     * CommuConst.token before any other startup work.
     */
    public static final String USER_TOKEN = "USER_TOKEN";
    public static final String USER_AUTO_LOGIN = "USER_AUTO_LOGIN";
    public static final String STRANGER_CHAT = "STRANGER_CHAT";
    //聊天首次进入指引
    public static final String LOGIN_FIRST = "LOGIN_FIRST";
    //首次安装
    public static final String INSTALL_FIRST = "INSTALL_FIRST";
    //SHARE名称
    public static final String APP_SHARE_NAME = "SHOWMEUSER";

    //用户接受广播
    public static String RECEIVER_MODE = "RECEIVER_MODE";
    //接受新通知
    public static final String RECEIVE_NEW_NOTIFICATION = "RECEIVE_NEW_NOTIFICATION";
    public static final String SEARCH_BY_MOBILE_NO_TO_ME = "SEARCH_BY_MOBILE_NO_TO_ME";
    //陌生人可见部分动态
    public static final String STRANGER_SEE_10_DYNAMIC = "STRANGER_SEE_10_DYNAMIC";
    //陌生人可见所有
    public static final String STRANGER_SEE_ALL = "STRANGER_SEE_ALL";
    //个人可见
    public static final String ONLY_SELF = "ONLY_SELF";
    //声音提醒
    public static final String VOICE_NOTIFY = "VOICE_NOTIFY";
    //震动提醒
    public static final String VIBRATE_NOTIFY = "VIBRATE_NOTIFY";
    //邀请接受或通过验证提醒
    public static final String MAKE_FRIEND_VALIDATE = "MAKE_FRIEND_VALIDATE";
    //泡泡提醒
    public static final String USER_BUBBLE_NUMBER="USER_BUBBLE_NUMBER";
    //滤镜
    public static final String USER_FILTER_SEX="USER_FILTER_CONDITION";
    /**
     * Sits beside USER_FILTER_SEX, whose key text is "USER_FILTER_CONDITION" rather than its field
     * name.
     */
    public static final String USER_FILTER_NUMBER="USER_FILTER_NUMBER";
    //当前场景
    public static final String CURRENT_SCENCE_ID = "CURRENT_SCENCE_ID";
    public static final String CURRENT_SCENCE_TOPIC= "CURRENT_SCENCE_TOPIC";
    //首页主题
    public static final String SCENE="SCENE";
    //欢迎动画是否开启
    public static final String WELCOME_MESSAGE = "WELCOME_MESSAGE";
    /**
     * Written at login from getLoginName(). getMeidoPath reads it back from storage, so that path
     * still resolves after logout clears the in-memory user.
     */
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PWD = "USER_PWD";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_OPENKEY = "USER_OPENKEY";
    public static final String USER_POINTS = "USER_POINTS";
    public static final String USER_TOPICURL = "USER_TOPICURL";
    //好友列表
    public static final String USER_SQL_FRIENDS = "USER_SQL_FRIENDS";
    /**
     * Holds getHeadImg(). The preview image is stored separately, with the login name itself as
     * its key.
     */
    public static final String USER_ICON = "USER_ICON";
    public static final String HOST_APP = "HOST_APP";
    public static final String HOST_IMAGE = "HOST_IMAGE";

    //指引
    public static final String Guide_ONE = "Guide_ONE";
    public static final String Guide_TWO = "Guide_TWO";
    public static final String Guide_THREE = "Guide_THREE";
    public static final String Guide_FOUR = "Guide_FOUR";
    public static final String Guide_FIVE = "Guide_FIVE";
    public static final String Guide_SIX = "Guide_SIX";
    public static final String Guide_SEVEN = "Guide_SEVEN";
    public static final String Guide_EIGHT = "Guide_EIGHT";
    public static final String Guide_NINE = "Guide_NINE";

    public static final String VERSION_DATE="VERSION_DATE";
    public static final String FRIEND = "FRIEND";
    public static final String ATTENTION = "ATTENTION";
}
