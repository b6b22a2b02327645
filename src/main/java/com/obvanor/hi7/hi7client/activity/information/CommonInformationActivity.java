/*
 * Starts the user profile screen by action with a user id and source, and swaps the stranger page
 * when the launch intent has isFromPeipei set. In that case the unLikeId and direction extras are
 * copied into the given bundle, and a PeipeiInfoFragment is returned in place of the parent's
 * default. getUserInfo exposes the parent's userInfo field.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.activity.information.profile.PeipeiInfoFragment;
import com.obvanor.hi7.hi7client.entity.UserInfo;

/**
 * 用户资料页（".activity.information.CommonInformation"），页面即UserInformationActivity。
 * showUserInformation传入用户ID和来源（intent_key_user_id / intent_key_search_source）；
 * 从配配卡片打开（isFromPeipei）时，陌生人页换成带喜欢按钮的PeipeiInfoFragment（unLikeId / direction）
 */
public class CommonInformationActivity extends UserInformationActivity {

    public static void showUserInformation(String userId, int source) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_user_id", userId);
        intent.putExtra("intent_key_search_source", source);
        ActivityManager.getActivityManager().startWithAction(".activity.information.CommonInformation", intent);
    }

    @Override
    protected Fragment strangerFragment(Bundle extras) {
        // A missing flag reads as false, so the parent's stranger page is kept.
        if (!getIntent().getBooleanExtra("isFromPeipei", false)) {
            return super.strangerFragment(extras);
        }
        // Extras missing from the intent are stored as null.
        extras.putString("unLikeId", getIntent().getStringExtra("unLikeId"));
        extras.putString("direction", getIntent().getStringExtra("direction"));
        return new PeipeiInfoFragment();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
