/*
 * Shows the account settings menu with the standard header and its right panel hidden. Two rows
 * open the phone-change and password-change screens.
 */
package com.obvanor.hi7.hi7client.ucenter.usetting.account;

import android.os.Bundle;
import android.view.View;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;

/**
 * 我的账号设置页面
 */
public class MyAccountSettingActivity extends SNavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_myaccount_seeting);

        registerHeadComponent();
        setHeadTitle("我的账号");
        getRightPanel().setVisibility(View.GONE);

        registerComponent();
    }

    /**
     * Each row starts its screen with no extras; both target screens read the stored user name,
     * password and token from shared preferences themselves.
     */
    private void registerComponent() {
        // 更换手机号
        View item1 = findViewById(R.id.number_phone);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ModifyPhoneActivity.class);
            }
        });

        // 修改密码
        View item4 = findViewById(R.id.number_change_pwd);
        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ModifyLoginPwdActivity.class);
            }
        });
    }
}
