package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;

import com.obvanor.hi7.foundation.app.ActivityManager;

/**
 * 用户资料页（".activity.information.CommonInformation"），页面即UserInformationActivity。
 * showUserInformation传入用户ID和来源（intent_key_user_id / intent_key_search_source）
 */
public class CommonInformationActivity extends UserInformationActivity {

    public static void showUserInformation(String userId, int source) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_user_id", userId);
        intent.putExtra("intent_key_search_source", source);
        ActivityManager.getActivityManager().startWithAction(".activity.information.CommonInformation", intent);
    }
}
