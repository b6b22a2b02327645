/*
 * Gathers the shared keys, flag values, action names and numeric codes that screens use for Intent
 * extras and stored values, so that the writing and reading sides use the same string. Two
 * source-only @StringDef annotations let lint check that a type argument is one of two allowed
 * strings. Every member is a compile-time constant except APP_TAG, which is read from AppConfig
 * once, when the class is first initialized.
 */
package com.obvanor.hi7.hi7client.activity.common;

import android.support.annotation.StringDef;

import com.obvanor.hi7.hi7client.app.AppConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IntentConstants {

    public static final String INTENT_KEY_USER_NICK_NAME = "intent_key_user_nick_name";
    public static final String INTENT_KEY_USER_AVATAR = "intent_key_user_Avatar";
    // 用户详细信息
    public static final String INTENT_KEY_USER_INFO = "intent_key_user_info";
    public static final String INTENT_KEY_USER_REMARK = "intent_key_user_remark";
    public static final String INTENT_KEY_COUNTRY_CODE = "intent_key_country_code";
    public static final String INTENT_KEY_REGION_CODE = "intent_key_region_code";
    // 查询通讯录好友
    public static final String INTENT_KEY_CONTACT_NAME = "intent_key_contact_name";

    public static final String INTENT_KEY_CONTACT_MOBILE = "intent_key_contact_mobile";

    public static final String INTENT_KEY_LOGIN_FROM_TAG = "intent_key_loginFromTag";

    public static final String INTENT_KEY_GROUP_ID = "intent_key_group_id";
    public static final String INTENT_KEY_GROUP_TYPE = "intent_key_group_type";
    public static final String INTENT_KEY_TARGET_ID = "intent_key_target_id";
    public static final String INTENT_KEY_TARGET_NAME = "intent_key_target_name";
    public static final String INTENT_KEY_TOPIC_ID = "intent_key_topic_id";
    public static final String INTENT_KEY_FORUM_POSITION = "intent_key_forum_position";
    public static final String INTENT_KEY_FORUM_FROM = "intent_key_forum_from";
    public static final String INTENT_KEY_SEARCH_SOURCE = "intent_key_search_source";
    /**
     * This holds the same string as INTENT_KEY_SEARCH_SOURCE, so an extra written under either
     * name is read back under the other.
     */
    public static final String INTENT_KEY_SEARCH_FROM = "intent_key_search_source";

    public static final String INTENT_KEY_PROFESSION_TYPE = "intent_key_profession_type";
    public static final String INTENT_KEY_PROFESSION_DETAIL_TYPE = "intent_key_profession_detail_type";

    /**
     * These are string flags for places where a boolean travels as text: "1" means true and "0"
     * means false.
     */
    public static final String TRUE_VALUE = "1";
    public static final String FALSE_VALUE = "0";

    //系统消息ID
    public static final String SYSTEM_USER_ID = "77777771";


    /**
     * 登录界面显示的方式，type=LOGIN:登录展示， type=CHANGEPHONE:修改手机号显示
     */
    public static final String LOGIN_TYPE = "LOGIN";
    public static final String CHANGE_PHONE_TYPE = "CHANGEPHONE";
    public static final String XML_NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android";


    /**
     * With source retention, lint only checks that a String marked with SourceTypeDef is
     * LOGIN_TYPE or CHANGE_PHONE_TYPE; nothing is enforced at run time.
     */
    @StringDef({LOGIN_TYPE, CHANGE_PHONE_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceTypeDef {
    }


    public static final String CHANGE_PWD_TYPE = "CHANGEPWD";
    public static final String REGISTER_TYPE = "REGISTER";

    /**
     * 忘记密码和注册验证码界面区别的key
     * 取值：  firsRegister   =  true    注册
     * <p/>
     * firsRegister == false  忘记密码
     */
    public static final String FIRST_REGISTER_FLAG = "firsRegister";


    /**
     * With source retention, lint only checks that a String marked with ContactTypeDef is
     * CHANGE_PWD_TYPE or REGISTER_TYPE; no runtime check exists.
     */
    @StringDef({CHANGE_PWD_TYPE, REGISTER_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactTypeDef {
    }

    public static final String INTENT_KEY_VERIFY_MESSAGE = "intent_key_verify_message";

    /**
     * 新的通知数量
     */
    public static final String NEW_FRIEND_NOTIFY_COUNT_KEY = "newFriendNotifyCount";
    public static final String AREA_CODE_KEY = "areaCode";

    /**
     * The action names are prefixed with the app package so they do not clash with other apps'
     * actions.
     */
    public static final String ACTION_START_PUSH = "com.obvanor.hi7.hi7client.action.START_PUSH";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.obvanor.hi7.hi7client.NOTIFICATION_CLICKED";

    /**
     * This is 60 seconds × 1000 milliseconds.
     */
    public static final long ONE_MINUTE_MILLIS = 60000L;
    public static final String SESSION_KEY = "Session";
    public static final String VERSION_CODE_KEY = "VersionCode";
    public static final String AUTO_RUN_KEY = "IsAutoRun";
    public static final String SHOW_CONTACT_KEY = "isShowContact";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * push相关
     */
    public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    public static final String PUSH_APP_SECRET = "YOUR_PUSH_APP_SECRET";

    /**
     * 腾讯openSDK里面的
     */
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    public static final String SHARE_INVITE_TEXT = "嗨起让我选一个最好的朋友,我选了你,一起来玩吧https://invite.example/app";

    public static final int PAGE_SIZE = 50;
    public static final int ACTION_CODE_1001 = 1001;
    public static final int ACTION_CODE_1003 = 1003;
    public static final int ACTION_CODE_1004 = 1004;

    public static final int ACTION_CODE_1005 = 1005;
    public static final int ACTION_CODE_2000 = 2000;
    public static final int ACTION_CODE_2001 = 2001;
    public static final int ACTION_CODE_2002 = 2002;
    public static final int ACTION_CODE_2003 = 2003;
    public static final int ACTION_CODE_2004 = 2004;

    public static final String INTENT_KEY_USER_ID = "intent_key_user_id";

    /**
     * This is not a compile-time constant: AppConfig.getSmallSevenId() runs once, when this class
     * loads, and the value stays fixed for the process. ContactsHomeActivity compares it with a
     * friend's user id to decide whether the list holds only that one user.
     */
    public static final String APP_TAG = AppConfig.getSmallSevenId();
}
