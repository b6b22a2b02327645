/*
 * Main settings menu. Each row opens a settings screen through ActivityManager by its action
 * string, and the logout row asks for confirmation before logging out and going to login. A page
 * start event is sent in onCreate and the matching page end event in onDestroy, both with the same
 * page label.
 */
package com.obvanor.hi7.hi7client.activity.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;

/**
 * 设置界面
 */
public class SettingsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // page begin
        AnalyticsManager.getInstance().onPageStart("设置界面");

        findViewById(R.id.settings_message).setOnClickListener(this);
        findViewById(R.id.settings_privacy).setOnClickListener(this);
        findViewById(R.id.settings_account).setOnClickListener(this);
        findViewById(R.id.settings_general).setOnClickListener(this);
        findViewById(R.id.settings_about).setOnClickListener(this);
        // All six rows share this activity as listener and are told apart by view id in
        // onViewClick.
        findViewById(R.id.settings_logout).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.settings_message: // 消息提醒
                // Each action string here is paired with one row id; renaming a target screen's
                // action means changing the matching string.
                ActivityManager.getActivityManager().startWithAction(".activity.settings.NotificationSettings");
                break;
            case R.id.settings_privacy: // 隐私
                ActivityManager.getActivityManager().startWithAction(".activity.settings.Privacy");
                break;
            case R.id.settings_account: //账号安全
                ActivityManager.getActivityManager().startWithAction(".activity.settings.AccountSecure");
                break;
            case R.id.settings_general: // 常规
                ActivityManager.getActivityManager().startWithAction(".activity.settings.General");
                break;
            case R.id.settings_about: //关于
                ActivityManager.getActivityManager().startWithAction(".activity.settings.About");
                break;
            case R.id.settings_logout: //退出登录
                //弹窗
                AlertDialogFactory.dialogWithCancelAndOk(R.string.warning, R.string.settings_005).setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog baseDialog, int i) {
                        // Logout runs only when the dialog reports BUTTON_NEGATIVE; any other
                        // button just closes it.
                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                            LoginHelper.logoutAndGoLogin();
                        }
                    }

                }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The page end event is sent after super.onDestroy, pairing with the start event sent in
        // onCreate.
        super.onDestroy();
        // page end
        AnalyticsManager.getInstance().onPageEnd("设置界面");
    }
}
