/*
 * Collects and checks a mobile number for registration, changing the bound phone, or resetting or
 * changing a password, with the flow picked by the tagFrom intent extra. A country code, "0086"
 * unless the country picker returns another, is written to the session account under areaCode so
 * later screens can read it. A click on the next button validates the number, then either asks the
 * server whether it is registered through requestCode or goes straight to updateNavigationButtons,
 * which opens the verification-code screen with the number and flow tags. The screen registers on
 * EventBus in onCreate and closes itself when a password-change completion event arrives.
 */
package com.obvanor.hi7.hi7client.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.h.LocationProvider;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequestException;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改密码或者找回密码，输入手机号界面
 *
 */
public class PhoneNumInputActivity extends WhiteToolbarActivity {

    private Button nextButton;
    private TextView countryCodeView;
    private EditText phoneEdit;
    /**
     * Last text read from phoneEdit; refreshed on every edit and again on the next-button click,
     * so the handlers work on the latest input.
     */
    private String phoneNumber;
    /**
     * Flow tag from the tagFrom extra: REGISTER, CHANGEPHONE, CHANGEPWD, or any other value, which
     * onViewClick handles through the same forgetpwd request as CHANGEPWD.
     */
    private String fromTag;
    /**
     * Set only in the CHANGEPWD flow from the pwdTag extra and forwarded as pwdTag to the
     * verification screen; null in every other flow.
     */
    private String extraTag;

    /**
     * Default calling code, replaced by the picker's result in onActivityResult and mirrored into
     * the session account's areaCode.
     */
    private String countryCode = "0086";
    /**
     * Cached so that onDestroy ends the analytics page only when onCreate started it.
     */
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Intent mIntent = getIntent();
        fromTag = mIntent.getStringExtra("tagFrom");
        // tagFrom must be present, since equals is called on it directly here and throughout the
        // class.
        isRegister = fromTag.equals("REGISTER");

        if (isRegister) {
            // Location lookup with no callback, started only for registration.
            LocationProvider.getInstance().locate(null);
            AnalyticsManager.getInstance().onPageStart("注册_输入手机号界面");
        }

        // Binds the views and prefills the number; it must run before findRightButtonItem, which
        // attaches listeners to the views bound here.
        updateVirtualKeyHeight();
        findRightButtonItem();
        EventBus.getDefault().register(this);
        // Seeds areaCode with the default so it is set even if the user never opens the country
        // picker.
        SessionManager.getInstance().getAccount().put("areaCode", countryCode);
    }

    private void updateVirtualKeyHeight() {
        setNavigationLeftButtonVisible(true);
        setTitle("");
        countryCodeView = (TextView) findViewById(R.id.login_country_code);
        phoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        // A password change prefills the last logged-in account; registration prefills the number
        // passed in by the caller; other flows start empty.
        if (fromTag.equals("CHANGEPWD")) {
            extraTag = getIntent().getStringExtra("pwdTag");
            phoneEdit.setText(SessionManager.getInstance().getLastLoginAccount());
        } else if (fromTag.equals("REGISTER")) {
            phoneEdit.setText(getIntent().getStringExtra("mobileNo"));
        }
        nextButton = (Button) findViewById(R.id.forget_btn_next);
    }

    private void findRightButtonItem() {
        // Both views use the activity itself as their click listener.
        nextButton.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNumber = phoneEdit.getText().toString();
                // Warns only once the input reaches exactly 11 characters, so partial numbers are
                // not flagged while typing: 10 digits shows nothing, 11 characters that fail the
                // mobile check show the toast.
                if (phoneNumber.length() == 11 && !StringUtils.isMobile(phoneNumber)) {
                    toast("请输入有效的手机号");
                }
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.login_country_code:
                Intent intent = new Intent();
                // The picker is opened for a result with request code 1001; onActivityResult acts
                // only on that code paired with result code 2000.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityManager.getActivityManager().startWithActionForResult(".activity.country.CountryList", intent, 1001);
                break;
            case R.id.forget_btn_next:
                phoneNumber = phoneEdit.getText().toString();
                // Every flow requires the number to pass the mobile check before any flow-specific
                // handling.
                if (!StringUtils.isMobile(phoneNumber)) {
                    toast("请输入有效的手机号");
                    break;
                }
                if (StringUtils.isNull(phoneNumber)) {
                    toast("请输入手机号");
                    break;
                }
                if (fromTag.equals("REGISTER")) { // 为注册操作
                    requestCode(phoneNumber, "register", countryCode);
                } else if (fromTag.equals("CHANGEPHONE")) { // 为换绑手机操作
                    // Changing the bound phone requires a number different from the account's
                    // current mobile; a different number skips the server lookup and goes directly
                    // to verification.
                    String strcordPhone = SessionManager.getInstance().getAccount().getMobile();
                    if (phoneNumber.equals(strcordPhone)) { // 当前手机号跟输入的手机号相同
                        toast("");
                        break;
                    }
                    updateNavigationButtons();
                } else {
                    if (fromTag.equals("CHANGEPWD")) {// 为修改密码操作
                        // The changpwd account value gates the match check: when it is non-empty
                        // the entered number must equal the account's mobile, and when it is empty
                        // any valid number continues.
                        Object changpwd = SessionManager.getInstance().getAccount().getValue("changpwd");
                        if (!TextUtils.isEmpty((String) changpwd) && !phoneNumber.equals(SessionManager.getInstance().getAccount().getMobile())) {  // 修改密码手机号跟当前账号手机号不同
                            toast("请输入当前用户的手机号");
                            break;
                        }
                    }
                    // The password change and reset flows both query under the forgetpwd type,
                    // which continues only when the number is already registered.
                    requestCode(phoneNumber, "forgetpwd", countryCode);
                }
                AnalyticsManager.getInstance().onEvent("", "");
                break;
            default:
                break;
        }
    }

    private void updateNavigationButtons() {
        // Reads the previously stored number, defaulting to the current one, so a first visit
        // gives false and the flag is true only when the number differs from the one stored last
        // time; the new number is then stored for the next comparison.
        String lastMobile = (String) SessionManager.getInstance().getAccount().get("currentPhone", phoneNumber);
        boolean sameMobile = !phoneNumber.equals(lastMobile);
        SessionManager.getInstance().getAccount().put("currentPhone", phoneNumber);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("intent_key_country_code", countryCode);
        intent.putExtra("mobileNo", phoneNumber);
        intent.putExtra("pwdTag", extraTag);
        intent.putExtra("sameMobile", sameMobile);
        intent.putExtra("tagFrom", fromTag);
        // The country code is written to areaCode again after launching, so it matches what was
        // sent in the intent.
        ActivityManager.getActivityManager().startWithAction(".activity.login.VerificationCode", intent);
        SessionManager.getInstance().getAccount().put("areaCode", countryCode);
    }


    /**
     * Asks the server whether the number is registered, and type decides which answer lets the
     * flow continue. The result is cast to int, where 0 means not registered: registration
     * continues on 0, and the password flows continue on any other value.
     */
    private void requestCode(final String phone, final String type, String code) {
        ApiRequests.checkPhoneRequest(phone, code).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                int exist = (int) result;
                if (type.equals("register")) {
                    if (exist == 0) {
                        AnalyticsManager.getInstance().onEvent("", "");
                        updateNavigationButtons();
                    } else {
                        // The number is already registered: the negative button opens the login
                        // screen with the number prefilled and closes this screen; any other
                        // button does nothing in this listener.
                        AlertDialogFactory.dialogWithCancelAndOk("", "该手机号已注册")
                                .setButtons("", "")
                                .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                                    @Override
                                    public void onButtonClick(BaseDialog dialog, int which) {
                                        if (which == AlertDialog.BUTTON_NEGATIVE) {
                                            Intent intent = new Intent();
                                            intent.putExtra("mobileNo", phone);
                                            intent.putExtra("intent_key_loginFromTag", "registerFrom");
                                            intent.putExtra("tagFrom", "REGISTER");
                                            ActivityManager.getActivityManager().startWithAction(".activity.login.Login", intent);
                                            finish();
                                        }

                                    }
                                }).show();
                    }

                } else {
                    if (exist == 0) {
                        // The number is not registered in a password flow: the negative button
                        // relaunches this screen in the REGISTER flow with the number, which
                        // updateVirtualKeyHeight prefills from mobileNo, then finishes this
                        // instance.
                        AlertDialogFactory.dialogWithCancelAndOk("", "该手机号尚未注册")
                                .setButtons("", "")
                                .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                                    @Override
                                    public void onButtonClick(BaseDialog dialog, int which) {
                                        if (which == AlertDialog.BUTTON_NEGATIVE) {
                                            Intent intent = new Intent();
                                            intent.putExtra("mobileNo", phone);
                                            intent.putExtra("intent_key_loginFromTag", "LoginFrom");
                                            intent.putExtra("tagFrom", "REGISTER");
                                            ActivityManager.getActivityManager().startWithAction(".activity.login.PhoneNumInput", intent);
                                            finish();
                                        }
                                    }
                                }).show();
                    } else {
                        updateNavigationButtons();
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object failureData) {
                // Failures are only reported to analytics, and only for registration; no message
                // is shown to the user.
                if ("register".equals(type)) {
                    if (e instanceof BusinessRequestException) {
                        AnalyticsManager.getInstance().onEventWithLabel("", "", phone);
                    } else {
                        AnalyticsManager.getInstance().onEventWithLabel("", "", phone);
                    }
                }
            }
        }).execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; the picked code then replaces the field, the session areaCode and
        // the label text.
        if (resultCode == 2000 && requestCode == 1001) {
            countryCode = data.getStringExtra("intent_key_country_code");
            SessionManager.getInstance().getAccount().put("areaCode", countryCode);
            countryCodeView.setText(countryCode);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changePhoneHandle(SetNewPwdActivity.PwdChangeEvent whatEvent) {
        if (whatEvent.what == SetNewPwdActivity.PwdChangeEvent.DONE_WHAT) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
        if (isRegister) {
            AnalyticsManager.getInstance().onPageEnd("注册_输入手机号界面");
        }
    }
}
