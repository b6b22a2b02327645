/*
 * Screen where the user receives and enters an SMS verification code, with the flow (REGISTER,
 * CHANGEPWD, CHANGEPHONE and others) chosen by the tagFrom extra. On creation it either sends a
 * new code or, if one was sent less than 60 s ago, only resumes the resend countdown, which a
 * Handler ticks from the static lastSendTime. A completed code is checked on the server. Success
 * either forwards to the new-password screen or, for CHANGEPHONE, updates the bound phone and
 * posts a PwdChangeEvent that closes this screen.
 */
package com.obvanor.hi7.hi7client.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.DeviceUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequestException;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.VerifyCodeView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VerificationCodeActivity extends WhiteToolbarActivity {

    /**
     * Static, so it outlives this activity: reopening the screen within 60 s of a successful send
     * resumes the countdown instead of sending another code.
     */
    private static long lastSendTime = 0;
    private long lastGetTime;
    private VerifyCodeView verifyCodeView;
    private TextView phoneText;
    private String mobileNo;
    private String countryCode;
    private String tagFrom;
    private boolean isRegister;
    private String pwdTag;
    /**
     * Becomes true only once more than 60 s have passed since the last send; until then a resend
     * click just shows a toast.
     */
    private boolean canResend = false;
    private long currentTime;
    private TextView countdownText;
    private static final int COUNTDOWN_MSG = 100;
    private TextView resendText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);

        //始终显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ActivityManager.getActivityManager().activityOnCreate(this, savedInstanceState);
        setNavigationRightButtonVisible(true);
        setTitle("输入验证码");
        tagFrom = getIntent().getStringExtra("tagFrom");
        mobileNo = getIntent().getStringExtra("mobileNo");
        // tagFrom is dereferenced without a null check, so every caller must pass it; REGISTER
        // also turns on the page analytics that onDestroy closes.
        if (tagFrom.equals("REGISTER")) {
            isRegister = true;
        } else {
            isRegister = false;
        }
        if (isRegister) {
            //注册-输入验证码界面
            AnalyticsManager.getInstance().onPageStart("注册_输入验证码界面");
        }
        if (tagFrom.equals("CHANGEPWD")) {
            pwdTag = getIntent().getStringExtra("pwdTag");
        } else if (tagFrom.equals("CHANGEPWD")) {

        }
        countryCode = getIntent().getStringExtra("intent_key_country_code");
        lastGetTime = getIntent().getLongExtra("mLastGetTime", 0);
        boolean isSameMobile = getIntent().getBooleanExtra("sameMobile", false);
        // initViews must run before the send/countdown branch, since updateVirtualKeyHeight writes
        // to countdownText.
        initViews();
        // More than 60000 ms since the last send, or the sameMobile extra, sends a fresh code;
        // otherwise only the countdown resumes. Example: a send 20000 ms ago with sameMobile false
        // gives false, so the countdown runs and shows "40s后".
        boolean needsInteract = System.currentTimeMillis() - lastSendTime > 60 * 1000;
        if (needsInteract | isSameMobile) {
            findRightButtonItem();
        } else {
            updateVirtualKeyHeight();
        }
        // Registered here and unregistered in onDestroy, so a PwdChangeEvent can close this
        // screen.
        EventBus.getDefault().register(this);
        updateNavigationButtons();
    }

    // 刷新重发倒计时
    private void updateVirtualKeyHeight() {
        // Ticks that arrive after destruction stop here, which ends the countdown loop.
        if (!isDestroyed()) {
            currentTime = new Date().getTime();
            // The remaining wait is 60000 minus the elapsed time, shown in whole seconds, and the
            // next tick comes after 1000 ms or after the remainder if smaller. Example: elapsed
            // 42300 gives 17700, shown as "17s后" with the next tick in 1000 ms; elapsed 59400
            // gives 600, shown as "0s后" with the next tick in 600 ms.
            if (currentTime - lastSendTime < 60 * 1000) {
                long differenceTime = 60 * 1000 - (currentTime - lastSendTime);
                canResend = false;
                countdownText.setText(differenceTime / 1000 + "s后");
                countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG, differenceTime <= 1000 ? differenceTime : 1000);
            } else if (currentTime - lastSendTime > 60 * 1000) {
                // Only strictly more than 60000 ms elapsed unlocks resending and clears the
                // countdown text.
                canResend = true;
                countdownText.setText("");
            } else {
                // Exactly 60000 ms elapsed lands here: the remainder is 0, "0s后" is shown and a
                // tick with 0 ms delay follows, which then takes the unlocking branch.
                long differenceTime = 60 * 1000 - (currentTime - lastSendTime);
                canResend = false;
                countdownText.setText(differenceTime / 1000 + "s后");
                countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG, differenceTime <= 1000 ? differenceTime : 1000);
            }
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on that thread's looper; each COUNTDOWN_MSG runs one countdown refresh, which
     * schedules the next.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_MSG:
                    updateVirtualKeyHeight();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the SMS code; only success stamps lastSendTime and starts the countdown, so a failed
     * send leaves canResend as it was.
     */
    private void findRightButtonItem() {
        // 发送短信验证码请求
        ApiRequests.sendSmsCodeRequest(countryCode, mobileNo, tagFrom).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest bRequest, Object result) {
                lastSendTime = new Date().getTime();
                updateVirtualKeyHeight();
                canResend = false;
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object extra) {
                // Failure analytics are recorded only when tagFrom is CHANGEPWD; other flows show
                // nothing on a failed send.
                if (tagFrom.equals("CHANGEPWD")) {
                    if (exception instanceof BusinessRequestException) {
                        //注册-输入验证码获取验证码业务异常
                        AnalyticsManager.getInstance().onEvent("注册流程", "请求验证码业务异常");
                    } else {
                        //注册-输入验证码获取验证码网络异常
                        AnalyticsManager.getInstance().onEvent("注册流程", "请求验证码网络异常");
                    }
                }
            }
        }).execute();
    }

    /**
     * 校验--验证-短信验证码
     */
    private void verifyCode(final String code) {
        // The area code comes from the account cache key areaCode, defaulting to an empty string,
        // not from the country code extra.
        String areaCode = (String) SessionManager.getInstance().getAccount().getCacheObjectOrDefault("areaCode", "");
        ApiRequests.checkSmsCodeRequest(code, mobileNo, tagFrom, areaCode).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest bRequest, Object result) {
                // The result is cast to int, and only 1 counts as a correct code; any other value
                // shows register_002.
                int resultNum = (int) result;
                if (resultNum == 1) {
                    if (tagFrom.equals("CHANGEPHONE")) {
                        resetPassword(code, mobileNo);
                    } else {
                        //注册-输入验证码成功率
                        AnalyticsManager.getInstance().onEventWithLabel("注册流程",
                                "输入验证码", mobileNo);
                        Intent intent = new Intent();
                        // CLEAR_TOP together with SINGLE_TOP lets an existing new-password screen
                        // in the task receive this intent instead of a second one being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("mobileNo", mobileNo);
                        intent.putExtra("smsCode", code);
                        intent.putExtra("pwdTag", pwdTag);
                        intent.putExtra("tagFrom", tagFrom);
                        ActivityManager.getActivityManager().startWithAction(".activity.login.SetNewPwd", intent);
                    }
                } else {
                    toast(R.string.register_002);
                }
            }
        }).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changePhoneHandle(SetNewPwdActivity.PwdChangeEvent event) {
        // Event code 2 is posted by resetPassword after a phone change, so any instance of this
        // screen still open finishes as well.
        if (event.what == 2) {
            finish();
        }
    }

    /**
     * 用短信验证码修改绑定的手机号
     */
    private void resetPassword(String newPwd, String code) {
        ApiRequests.modifyMobileRequest(code, DeviceUtils.getDeviceId(), newPwd,
                (String) SessionManager.getInstance().getAccount().getCacheObjectOrDefault("areaCode", "")).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest bRequest, Object result) {
                // The response replaces the stored account through saveLoginUserInfo; this screen
                // then finishes and PwdChangeEvent(2) is posted for other subscribers.
                super.onSuccess(bRequest, result);
                LoginHelper.saveLoginUserInfo((JSONObject) result);
                toast("修改成功");
                finish();
                EventBus.getDefault().post(new SetNewPwdActivity.PwdChangeEvent(2));
            }
        }).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus returns to the code field on every resume, matching the always-visible soft input
        // mode set in onCreate.
        verifyCodeView.requestInputFocus();
    }

    // 重发验证码点击
    private void updateNavigationButtons() {
        // Clicks on the resend text go through this activity's listener into onViewClick.
        resendText.setOnClickListener(this);
    }

    // 初始化界面
    private void initViews() {
        countdownText = (TextView) findViewById(R.id.tv_verify_code_time);
        phoneText = (TextView) findViewById(R.id.tv_verfic_phone);
        resendText = (TextView) findViewById(R.id.tv_re_code);
        phoneText.setText("验证码将通过短信发送到您手机：" + mobileNo);
        verifyCodeView = (VerifyCodeView) findViewById(R.id.verify_code);
        verifyCodeView.setInputFinishListener(new VerifyCodeView.InputFinishListener() {
            @Override
            public void onInputFinish(String phoneVariy) {
                // Empty input is ignored; any non-empty code goes straight to server verification.
                if (!TextUtils.isEmpty(phoneVariy)) {
                    verifyCode(phoneVariy);
                }
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        if (canResend) {
            findRightButtonItem();
        } else {
            toast("验证码已发送");
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate, so the destroyed activity stops
        // receiving PwdChangeEvent.
        EventBus.getDefault().unregister(this);
        if (isRegister) {
            //注册-输入验证码界面
            AnalyticsManager.getInstance().onPageEnd("注册_输入验证码界面");
        }
    }
}
