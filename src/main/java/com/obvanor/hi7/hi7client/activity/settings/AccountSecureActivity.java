/*
 * Account security screen with two rows, change phone number and change password. Both rows open
 * the same phone number input action and differ only in the extras they attach, which the target
 * screen reads.
 */
package com.obvanor.hi7.hi7client.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.session.SessionManager;

/**
 * 账号安全
 */
public class AccountSecureActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_secure);

        // The activity itself is passed as the click listener for both rows.
        findViewById(R.id.account_secure_modify_phone).setOnClickListener(this);
        findViewById(R.id.account_secure_modify_pwd).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.account_secure_modify_phone: // 更换手机号
                // tagFrom is the only extra for this path; no pwdTag is set, unlike the password
                // path below.
                intent.putExtra("tagFrom","CHANGEPHONE");
                ActivityManager.getActivityManager().startWithAction(".activity.login.PhoneNumInput", intent);
                break;
            case R.id.account_secure_modify_pwd: //修改密码
                // With CLEAR_TOP and SINGLE_TOP together, an instance of the target already in the
                // task is brought forward and given this intent, and activities above it are
                // closed, instead of a second instance being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("tagFrom", "CHANGEPWD");//跳转到密码输入页面
                intent.putExtra("pwdTag", "CHANGEPWD");//添加修改密码标记
                ActivityManager.getActivityManager().startWithAction(".activity.login.PhoneNumInput", intent);
                // The analytics event is sent after the navigation call and only for the password
                // path.
                SessionManager.getInstance().getAccount().onEvent("changpwd", "accountsecureactivity");
                break;
        }
    }
}
