/*
 * Handles phone and password login. onCreate finds the views and prefills the phone number in
 * updateVirtualKeyHeight, wires clicks in findRightButtonItem, registers with EventBus and starts
 * a location lookup. The login button validates input and hands it to
 * LoginHelper.checkPhoneRegistered. The outcome arrives as a LoginStateEvent in onLoginEvent,
 * which on success restarts into the main screen. A country code picked in the country list comes
 * back through onActivityResult and is sent with the next login attempt.
 */
package com.obvanor.hi7.hi7client.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.h.LocationProvider;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends WhiteToolbarActivity{
    private EditText phoneEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private TextView countryCodeView;

    private TextView forgetPwdView;

    private String loginFromTag;
    /**
     * Replaced only by a country list result, so a login without picking a country sends this
     * initial value.
     */
    private String countryCode = "";
    private String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setNavigationRightButtonVisible(true);
        setTitle("");
        updateVirtualKeyHeight();
        // Must follow updateVirtualKeyHeight, which assigns the views this method attaches the
        // listener to.
        findRightButtonItem();//设置监听

        // Paired with unregister in onDestroy so events stop reaching a destroyed activity.
        EventBus.getDefault().register(this);

        LocationProvider.getInstance().locate(null);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateVirtualKeyHeight() {

        setNavigationLeftButtonVisible(true);

        setTitle("");
        phoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
        loginButton = (Button) findViewById(R.id.login_btn_login);
        countryCodeView = (TextView) findViewById(R.id.login_country_code);
        forgetPwdView = (TextView) findViewById(R.id.tv_login_forget_pwd);

        loginFromTag = this.getIntent().getStringExtra("intent_key_loginFromTag");
        // Coming from registration, the number passed in the intent is shown; otherwise the last
        // account stored by SessionManager is shown.
        if ("registerFrom".equals(loginFromTag)) {
            phoneEdit.setText(getIntent().getStringExtra("mobileNo"));
        } else {
            phoneEdit.setText(SessionManager.getInstance().getLastLoginAccount());
        }

        // With a number already filled in, focus goes straight to the password field.
        if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
            pwdEdit.requestFocus();
        }
    }

    private void findRightButtonItem() {
        // The activity itself is the listener; onClick routes by view id.
        countryCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_country_code:
                //国家地区代码点击事件
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 1003 is the one onActivityResult checks for the country code reply.
                ActivityManager.getActivityManager().startWithActionForResult(".activity.country.CountryList",intent,1003);

                break;
            case R.id.login_btn_login:
                hideSystemSoftKeyboard();
                updateNavigationButtons();
                break;
            case R.id.tv_login_forget_pwd:
                Intent intentPwd = new Intent();
                intentPwd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentPwd.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentPwd.putExtra("mobileNo",mobileNo);
                intentPwd.putExtra("pwdTag","forgetpwd");
                intentPwd.putExtra("tagFrom","CHANGEPWD");
                ActivityManager.getActivityManager().startWithAction(".activity.login.PhoneNumInput", intentPwd);

                break;
        }
    }

    private void updateNavigationButtons() {
        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        // Checks run in order and stop at the first failure. Example: a valid number with a
        // 17-character password passes the length check but fails the pattern, which accepts 6 to
        // 16 characters; a 5-character password fails the length check first. Both inputs are
        // trimmed before checking.
        if (!StringUtils.isMobile(phone)) {
            toast("请输入有效的手机号");
        } else if (pwd.length() < 6) {
            toast("");
        } else if (!pwd.matches(".{6,16}")) {
            toast("");
        } else {
            LoginHelper.checkPhoneRegistered(phone, pwd,countryCode);
        }
    }

    /**
     * Runs on the main thread; only what == 1 is acted on, and other values are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onLoginEvent(LoginHelper.LoginStateEvent event) {//登录成功监听
        if (event.what == 1){
            String uid = String.valueOf(SessionManager.getInstance().getAccount().getUid());
            AnalyticsManager.getInstance().onLogin(uid);

            // Hides the keyboard before leaving, undoing the always-visible mode set in onCreate.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            LoginHelper.restartToMain(null);
        }
    }

    // 返回数据后调用
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request code 1003 and result code 2000 must match before the returned code is shown
        // and kept for the next login.
        if (resultCode == 2000 && requestCode == 1003) {
            countryCode = data.getStringExtra("intent_key_country_code");
            countryCodeView.setText(countryCode);
        }
    }

}
