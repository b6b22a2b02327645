/*
 * Final registration step where the user picks a gender, uploads an avatar and enters a nickname
 * before the account is created. The mobile number, SMS code and password arrive as intent extras
 * from the new-password screen, and the country code is read from the session account's areaCode.
 * The avatar is cropped and uploaded, and its server URL is kept in avatarUrl; submit runs
 * validation checks in order and hands every value to LoginHelper.completeRegisterInfo. A
 * login-state event whose what equals 1 then restarts the app into the main screen.
 */
package com.obvanor.hi7.hi7client.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.PhotoPicker;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequestException;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RegisterCompleteActivity extends WhiteToolbarActivity {

    /**
     * These three values are copied from the intent in updateVirtualKeyHeight and passed unchanged
     * to completeRegisterInfo.
     */
    private String mobileNo;
    private String smsCode;
    private String password;
    private String nickname;
    /**
     * "1" for male, "0" for female; empty until the user taps one, which blocks submission.
     */
    private String gender;
    /**
     * Server URL of the uploaded avatar, set only by setAvatar after a successful upload that
     * returned a non-empty url.
     */
    private String avatarUrl;
    private ImageView maleImage, femaleImage, headImage;
    private EditText nickEdit;
    private TextView protocolView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set so login events are received for the screen's whole
        // life; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_register_complete);
        gender = "";
        AnalyticsManager.getInstance().onPageStart("完善资料界面");
        // Reads the extras and binds the views; it must precede findRightButtonItem, which uses
        // headImage, submitButton, protocolView and nickEdit.
        updateVirtualKeyHeight();
        findRightButtonItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("完善资料界面");
        EventBus.getDefault().unregister(this);
    }

    private void updateVirtualKeyHeight() {
        setNavigationLeftButtonVisible(true);
        setTitle("完善个人资料");
        mobileNo = getIntent().getStringExtra("mobileNo");
        smsCode = getIntent().getStringExtra("smsCode");
        password = getIntent().getStringExtra("password");
        protocolView = (TextView) findViewById(R.id.tv_appProtocol);
        maleImage = (ImageView) findViewById(R.id.img_nan);
        femaleImage = (ImageView) findViewById(R.id.img_nv);
        headImage = (ImageView) findViewById(R.id.register_img_head);
        nickEdit = (EditText) findViewById(R.id.et_register_nick);
        submitButton = (Button) findViewById(R.id.btn_register_complete);
        protocolView.setText("<<嗨起用户协议>>");


    }

    private void findRightButtonItem() {
        headImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.ll_nan).setOnClickListener(this);
        findViewById(R.id.ll_nv).setOnClickListener(this);
        findViewById(R.id.tv_appProtocoltips).setOnClickListener(this);
        protocolView.setOnClickListener(this);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nickname = nickEdit.getText().toString();
                // Warns as soon as an emoji is typed; the submit handler checks again, so the
                // warning by itself blocks nothing.
                if (StringUtils.containsEmoji(nickname)) {
                    toast("昵称不能输入表情");
                }
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nan:
                // Each choice swaps both icons so exactly one of them appears selected.
                gender = "1";
                maleImage.setImageResource(R.drawable.wanshan_nan2);
                femaleImage.setImageResource(R.drawable.wanshan_nv);
                break;
            case R.id.ll_nv:
                gender = "0";
                maleImage.setImageResource(R.drawable.wanshan_nan);
                femaleImage.setImageResource(R.drawable.wanshan_nv2);
                break;
            case R.id.register_img_head:
                updateNavigationButtons();
                break;
            case R.id.tv_appProtocoltips:
            // The tip text and the agreement label both open the user agreement.
            case R.id.tv_appProtocol:
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityManager.getActivityManager().start("UserAgreement", intent);
                break;
            case R.id.btn_register_complete:
                nickname = nickEdit.getText().toString();
                // Checks run in the order nickname, emoji, avatar, gender; the first failure shows
                // its message and stops the submission.
                if (TextUtils.isEmpty(nickname)) {
                    toast(R.string.register_006);
                    break;
                }
                if (StringUtils.containsEmoji(nickname)) {
                    toast("昵称不能输入表情");
                    break;
                }
                if (TextUtils.isEmpty(avatarUrl)) {
                    toast(R.string.register_004);
                    break;
                }
                if (TextUtils.isEmpty(gender)) {
                    toast(R.string.register_005);
                    break;
                }
                // Country code stored by the phone input screen, or an empty string if none was
                // stored.
                String currentCountryCode = (String) SessionManager.getInstance().getAccount().get("areaCode", "");
                LoginHelper.completeRegisterInfo(avatarUrl, mobileNo, smsCode, password, gender, nickname, currentCountryCode);
                break;

        }

    }

    private void updateNavigationButtons() {
        // The picked photo is cropped to 500 by 500 before the callback receives its path.
        PhotoPicker.getInstance()
                .setCropSize(500, 500)
                .show(new PhotoPicker.CaptureCallback() {
                    @Override
                    public void onCaptureComplete(String pathname) {
                        final File avatarFile = new File(pathname);
                        // A missing file is ignored without a message, and nothing is uploaded.
                        if (avatarFile.exists()) {
                            ApiRequests.uploadHeadImgRequest(avatarFile).setCallback(new HttpCallbackEmptyImplements() {
                                @Override
                                public void onSuccess(MSHttpRequest request, Object result) {
                                    JSONObject object = (JSONObject) result;
                                    // The result is cast to JSONObject; optString returns an empty
                                    // string when url is absent, and setAvatar ignores that.
                                    setAvatar(avatarFile, object.optString("url"));
                                    AnalyticsManager.getInstance().onEvent("", "完善个人信息_上传头像");
                                }

                                @Override
                                public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object failureData) {
                                    String desc;
                                    if (e instanceof BusinessRequestException) {
                                        desc = "上传头像业务异常";
                                    } else {
                                        desc = "上传头像网络异常";
                                    }
                                    // Upload failures are only logged to analytics, split into
                                    // business and network errors; avatarUrl keeps its previous
                                    // value.
                                    AnalyticsManager.getInstance().onEvent("", desc);
                                }
                            }).execute();
                        }
                    }
                });
    }

    private void setAvatar(File file, String avatarKey) {
        // An empty key leaves both avatarUrl and the picture unchanged. The preview loads the
        // local file rather than the URL, using the application context.
        if (!TextUtils.isEmpty(avatarKey)) {
            avatarUrl = avatarKey;
            Glide.with(Application.getInstance())
                    .load(file)
                    .into(headImage);
        }
    }

    /**
     * Priority 1 delivers this event here before subscribers with the default priority in the same
     * thread mode; an event whose what is 1 restarts into the main screen with no intent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onLoginEvent(LoginHelper.LoginStateEvent event) {
        if (event.what == 1) {
            LoginHelper.restartToMain((Intent) null);
        }
    }


}
