/*
 * Acts as the settings hub: rows open the account, general and about screens, and the exit row
 * logs the user out on the device. On exit, the app is first marked logged out and the stored
 * token is cleared. It then calls AppExit and onBackAction before opening the login screen.
 * onNetworkAction acts only on command 2080, where just a failure is reported, and on command
 * 3050, where each returned config entry is saved as a preference.
 */
package com.obvanor.hi7.hi7client.ucenter.usetting;

import android.os.Bundle;
import android.view.View;

import com.bravobex.studio.client.AppManager;
import com.bravobex.studio.commu.parse.Response;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.ucenter.usetting.account.MyAccountSettingActivity;
import com.obvanor.hi7.hi7client.ui.elements.UserConfigElement;
import com.obvanor.hi7.hi7client.ui.login.UserLoginActivity;
import com.obvanor.hi7.hi7client.ui.response.UserConfigResponse;
import com.obvanor.hi7.hi7client.ui.response.UserLogOutResponse;

/**
 * @ClassName: SystemSettingActivity
 * @Description: 设置
 */
public class SystemSettingActivity extends SNavigationActivity {
    private SNSApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_system_seeting);
        registerHeadComponent();
        setHeadTitle("设置");
        getRightPanel().setVisibility(View.GONE);
        app = (SNSApplication) getApplication();
        registerComponent();
    }

    /**
     * 注册控件
     */
    private void registerComponent() {
        View view1 = findViewById(R.id.setting_my_number);
        view1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(MyAccountSettingActivity.class);
            }
        });
        View view2 = findViewById(R.id.setting_all_used);
        view2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(GeneralSettingActivity.class);
            }
        });
        View view4 = findViewById(R.id.setting_about);
        view4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(AboutUsSettingActivity.class);
            }
        });
        View vv = findViewById(R.id.setting_exit);
        vv.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                // Local login state and the saved token are cleared first. No logout request is
                // sent to the server from here.
                app.loginUser(false);
                sharedPreferencesUtil.setToken(null);
                AppManager.getInstance().AppExit(SystemSettingActivity.this);//退出客户端
                onBackAction(0x00BD);
                // The login screen is started last, after AppExit and onBackAction have run.
                startActivity(UserLoginActivity.class);
            }

        });
    }

    /**
     * networkRequestCallback
     *
     * @see com.obvanor.hi7.hi7client.baseapp.SNavigationActivity#onNetworkAction(int,
     *      com.bravobex.studio.commu.parse.Response)
     */
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 2080) {
            UserLogOutResponse resp = (UserLogOutResponse) response;
            // A successful reply needs no action; only a failure shows the server's message.
            if (!resp.getSuccess()) {
                showToast(resp.getMsg());
            }
        }else if(cmd == 3050){
            UserConfigResponse resp = (UserConfigResponse)response;
            if (resp.getSuccess()) {
                // Each entry is written under its configName, replacing any value already stored
                // for that key.
                for (UserConfigElement ue : resp.configArr) {
                    // Values are lowercased, so "TRUE" is stored as "true". This lets them match
                    // the String.valueOf(true) and String.valueOf(false) checks in the settings
                    // screens.
                    sharedPreferencesUtil.setValue(ue.configName, ue.configValue.toLowerCase());
                }
            } else {
                showToast(resp.getMsg());
            }
        }
    }

}
