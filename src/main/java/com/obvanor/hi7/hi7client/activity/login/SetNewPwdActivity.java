/*
 * Takes a new password and either forwards it to the registration profile screen or sends it to
 * the server to change or reset the password, depending on the tagFrom extra. The mobile number
 * and SMS code come from the intent, and the country code from the session account's areaCode.
 * After a successful change it posts PwdChangeEvent, so PhoneNumInputActivity, which subscribes to
 * it, finishes, and then it finishes itself.
 */
package com.obvanor.hi7.hi7client.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequestException;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.greenrobot.eventbus.EventBus;

public class SetNewPwdActivity extends WhiteToolbarActivity {

    private Button submitButton;
    private EditText pwdEdit;
    private String fromTag, newPwd;
    /**
     * source stays empty unless the flow is CHANGEPWD, when it takes the pwdTag extra; only the
     * value "forgetpwd" leads to the login screen after a successful change.
     */
    private String mobileNo, smsCode, source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_pwd);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        updateVirtualKeyHeight();
        findRightButtonItem();
    }

    private void updateVirtualKeyHeight() {
        setNavigationLeftButtonVisible(true);
        setTitle("");
        fromTag = getIntent().getStringExtra("tagFrom");
        if (fromTag.equals("CHANGEPWD")) {
            source = getIntent().getStringExtra("pwdTag");
        }
        mobileNo = getIntent().getStringExtra("mobileNo");
        smsCode = getIntent().getStringExtra("smsCode");
        pwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        // Focus on this field, together with the always-visible soft input mode set in onCreate,
        // brings the keyboard up on it.
        pwdEdit.requestFocus();
        submitButton = (Button) findViewById(R.id.btn_new_pwd);
    }

    private void findRightButtonItem() {
        submitButton.setOnClickListener(this);

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_pwd:
                newPwd = pwdEdit.getText().toString();
                // mobileNo comes from the intent, not from input on this screen.
                if (!StringUtils.isMobile(mobileNo)) {
                    toast("请输入有效的手机号");
                } else if (newPwd.length() < 6) {
                    toast("");
                } else if (StringUtils.containsEmoji(newPwd) || !newPwd.matches(".{6,16}")) {
                    toast("");
                } else if (fromTag.equals("REGISTER")) { // 为注册设置密码
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("mobileNo", mobileNo);
                    intent.putExtra("smsCode", smsCode);
                    intent.putExtra("password", newPwd);
                    ActivityManager.getActivityManager().startWithAction(".activity.login.RegisterComplete", intent);
                } else {
                    updateNavigationButtons();
                }
                break;
            default:
                break;
        }


    }

    private void updateNavigationButtons() {
        String currentCountryCode = (String) SessionManager.getInstance().getAccount().get("areaCode", "");
        // Sends newPwd, which onViewClick sets just before calling this method.
        ApiRequests.modifyPwdRequest(mobileNo, smsCode, newPwd, currentCountryCode).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                toast("密码修改成功");
                if (source.equals("forgetpwd")) {
                    LoginHelper.gotoLogin();
                }
                AnalyticsManager.getInstance().onEventWithLabel("", "", mobileNo);
                // Posted before finish so that the phone input screen beneath this one closes too.
                EventBus.getDefault().post(new PwdChangeEvent(PwdChangeEvent.DONE_WHAT));
                finish();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object failureData) {
                // A failure leaves this screen open for another attempt.
                toast("");
                if (e instanceof BusinessRequestException) {
                    AnalyticsManager.getInstance().onEvent("", "");
                } else {
                    AnalyticsManager.getInstance().onEvent("", "");
                }
            }
        }).execute();
    }

    /**
     * what carries the outcome, and only DONE_WHAT, 2, is posted in this class. The constructor is
     * package-private, so only this package can create the event.
     */
    public static class PwdChangeEvent extends EventBusEvent {
        public static final int DONE_WHAT = 2;

        PwdChangeEvent(int what) {
            super(what);
        }
    }

}
