/*
 * Runs the first step of phone registration: pick a country code from a popup list, request an SMS
 * code, then enter a password of 6 to 16 characters. The SMS request goes out as an OkHttp POST.
 * On success MyStringCallback starts a 60-second countdown on the verify button and sets isVerify;
 * onNetworkAction does the same for command 2000 and chains command 6030 into registerActionTwo.
 * registerActionTwo makes no server call. It packs every field into a UserRegisterElement stored
 * under the Session key userRegister, then starts UserInfoComplementActivity with request 514. A
 * 514 result from that screen is passed on through onBackAction(200).
 */
package com.obvanor.hi7.hi7client.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.google.gson.Gson;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.CountryAdapter;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.country.Country;
import com.obvanor.hi7.hi7client.country.CountryDb;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.beanentity.SmsCodeBean;
import com.obvanor.hi7.hi7client.ui.elements.UserRegisterElement;
import com.obvanor.hi7.hi7client.ui.response.SmsVerifyResponse;
import com.obvanor.hi7.hi7client.ui.response.ThumbResponse;
import com.obvanor.hi7.hi7client.utils.GetOnlyCodeUtils;
import com.obvanor.hi7.hi7client.utils.VerifyTools;

import okhttp3.Call;

public class UserRegisterNewActivity extends SNavigationActivity implements SNSApplication.UserLoginCallback {

    private EditText phoneEdt;
    private EditText verifyEdt;
    private EditText passwordEdt;
    private Button verifyBtn;
    private Country mCountry;

    /**
     * Holds the dialling code without a prefix; requests put 00 in front, so the default 86 is
     * sent as 0086. Picking a country in the popup replaces it.
     */
    private String countryCode = "86";

    private SNSApplication mApp;
    /**
     * Set only after an SMS code request succeeds, in both reply paths; registerActionOne refuses
     * to continue while it is false.
     */
    private boolean isVerify = false;
    private int questionNum = 0;
    private PopupWindow popupWindow;
    private CountryDb countryDb;
    private ListView listView;
    private CountryAdapter countryAdapter;
    private TextView countryTxt;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window to keep the focused field visible when the keyboard opens,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mApp = (SNSApplication) this.getApplication();
        setContentView(R.layout.screen_user_register_new);
        registerHeadComponent();
        getHeadBar().setBackgroundColor(Color.parseColor("#1f2022"));
        setHeadTitle("注册");
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
    }

    /**
     * 初始化国籍数据
     */
    private void initCountryUtil() {

        // Requires listView to be assigned already, because setCountryName uses it; showPopWindow,
        // the only caller, assigns listView first.
        countryDb = CountryDb.getInstance(this);
        String country = countryDb.getDeviceCountry();
        // The device country applies only while nothing has been picked, so reopening the popup
        // keeps the user's choice: once a row is tapped, mCountry is non-null and this block is
        // skipped.
        if (mCountry == null && !TextUtils.isEmpty(country)) {
            mCountry = countryDb.getCountryByShortName(country);
            countryCode = mCountry.phoneCode;
            setCountryName(mCountry);
        }
    }

    private void registerComponent() {
        CheckBox passwordBtn;
        countryTxt = (TextView) findViewById(R.id.register_choose_country);
        phoneEdt = (EditText) findViewById(R.id.register_phone_edit);
        verifyEdt = (EditText) findViewById(R.id.register_verify_edit);
        passwordEdt = (EditText) findViewById(R.id.register_pwd_edit);
        verifyBtn = (Button) findViewById(R.id.register_time);
        Button registerBtn = (Button) findViewById(R.id.register_btn_reg);
        passwordBtn = (CheckBox) findViewById(R.id.login_pwd_btn);
        // The checkbox switches the password field between plain and masked display.
        passwordBtn.setOnCheckedChangeListener(checkedChangeListener);
        countryTxt.setOnClickListener(clickListener);
        verifyBtn.setOnClickListener(clickListener);
        registerBtn.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register_time://获取验证码
                    onVerifyAction();
                    break;
                case R.id.register_choose_country://获取国籍
                    showPopWindow(getHeadBar());
                    break;
                case R.id.register_btn_reg:
                    registerActionTwo();
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {//显示密码
                passwordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            } else {//隐藏密码
                passwordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordEdt.postInvalidate();
            //切换后将EditText光标置于最后

            CharSequence charSequence = passwordEdt.getText();

            // Changing the transformation method moves the caret, so it is put back at the end of
            // the text. EditText content is an Editable, which is why the cast to Spannable holds.
            if (charSequence != null) {

                Spannable spanText = (Spannable) charSequence;

                Selection.setSelection(spanText, charSequence.length());

            }
        }
    };

     /*
     获取验证码
      */

    private void onVerifyAction() {

        // Spaces are removed before validation, so a number typed in groups still passes isMobile.
        String mobile = phoneEdt.getText().toString().replace(" ", "");
        if (!StringTools.isMobile(mobile)) {
            showToast("请输入有效的手机号");
        } else {
            // Sends the number with operType REGISTER and areaCode "00" + countryCode, for example
            // 0086; MyStringCallback handles the reply.
            OkHttpUtils.post().url(ConnectionManager.SERVER_HOST + "/sms/sendSmsCode.action")
                    .addParams("mobile", mobile)
                    .addParams("operType", "REGISTER")
                    .addParams("areaCode", "00" + countryCode)
                    .build()
                    .execute(new MyStringCallback());
        }
    }

    /*
    获取验证码
     */
    private void onVerifyAction1() {
        String mobile = phoneEdt.getText().toString().replace(" ", "");
        if (!StringTools.isMobile(mobile)) {
            showToast("请输入有效的手机号");
        } else {
            ConnectionManager.getInstance().requestSmsVerify("00" + countryCode, mobile, "REGISTER", this);
        }
    }

    /**
     * 验证验证码
     */

    private void registerActionOne() {
        // The checks run in a fixed order (empty, format, isVerify, then exactly 6 characters of
        // code), and only the first failing message is shown.
        String phoneTxt = phoneEdt.getText().toString().trim();
        String verifyCode = verifyEdt.getText().toString().trim();
        if (StringTools.isNull(phoneTxt)) {
            showToast("请输入手机号");
        } else if (!StringTools.isMobile(phoneTxt)) {
            showToast("请输入有效的手机号");
        } else if (!isVerify) {
            showToast("请先获取验证码");
        } else if (verifyCode.length() != 6) {
            showToast("请输入6位短信验证码");
        } else {
            RequestTask task = new RequestTask();
            task.setUrl(ConnectionManager.SERVER_HOST + "/appUser/register.action");
            task.addParams("mobile", phoneTxt);
            task.addParams("phoneUniqueKey", verifyCode);
            task.setTransport(12);
            task.addParams("body",task.getJsonBody());
            // Command 6030 ties the reply to its branch in onNetworkAction, which continues with
            // registerActionTwo on success.
            ConnectionManager.getInstance().sendRequest(task, 6030, true, this);
        }
    }

    /**
     * 注册
     */
    private void registerActionTwo() {
        String phoneTxt = phoneEdt.getText().toString().trim();
        String verifyCode = verifyEdt.getText().toString().trim();
        // pwd is kept in a field and later forwarded as an intent extra. It is trimmed before the
        // range check, so 5 or 17 characters after trimming are rejected.
        pwd = passwordEdt.getText().toString().trim();
        if (StringTools.isNull(pwd) || pwd.length() < 6 || pwd.length() > 16) {
            showToast("请输入有效的6-16密码");
        } else {
            // The phone number and SMS code go in trimmed, as entered, together with location,
            // channel, source and device key.
            UserRegisterElement userRegister = new UserRegisterElement();
            userRegister.loginName = phoneTxt;
            // Both password fields carry the same upper-cased md5 value.
            userRegister.userPwd = Encrypt.md5(pwd).toUpperCase();
            userRegister.userPwdConfirm = Encrypt.md5(pwd).toUpperCase();
            userRegister.smsCode = verifyCode;
            userRegister.mobileNo = phoneTxt;
            userRegister.longitude = String.valueOf(mApp.locaitonUtil.longitude);
            userRegister.latitude = String.valueOf(mApp.locaitonUtil.latitude);
            userRegister.locationDesc = String.valueOf(mApp.locaitonUtil.cityName);
            userRegister.userSource = CommuConst.Source;
            userRegister.appID = "10001";
            userRegister.phoneUniqueKey = GetOnlyCodeUtils.getOnlyCode(this);
            userRegister.operSystem = "Android";
            userRegister.downloadSource = CommuConst.CHANNEL;
            // The element travels through the shared Session under the key userRegister; the
            // intent carries only enterWay and the plain pwd.
            Session.getSession().put("userRegister", userRegister);
            Intent intent = new Intent(this, UserInfoComplementActivity.class);
            intent.putExtra("enterWay", "userRegister");
            intent.putExtra("pwd", pwd);
            // Request 514 is matched in onActivityResult.
            startActivityForResult(intent, 514);
        }
    }

    /**
     * @param country 国籍
     */
    private void setCountryName(Country country) {
        // With null, the list scrolls to the current mCountry, or to the top when none is set;
        // otherwise it scrolls to the given country's position in getCountries().
        if (country == null) {
            if (mCountry != null) {
                listView.setSelection(countryDb.getCountries().indexOf(mCountry));
            } else {
                listView.setSelection(0);
            }
        } else {
            listView.setSelection(countryDb.getCountries().indexOf(country));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 514/514 result ends this screen, passing 200 to onBackAction.
        if (requestCode == 514 && resultCode == 514) {
            onBackAction(200);
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Command 2000 follows the same path as MyStringCallback.onResponse: on success it starts
        // a 60-second countdown on verifyBtn and sets isVerify. The server message is shown either
        // way.
        if (cmd == 2000) {
            SmsVerifyResponse smsVerifyResponse = (SmsVerifyResponse) response;
            if (smsVerifyResponse.getSuccess()) {
                VerifyTools.getInstance().startVerifyWaiting(this, verifyBtn, 60, new VerifyTools.CallBack() {
                    @Override
                    public void onCallback(Button btn) {
                        // When the countdown finishes, its callback enables the phone field again.
                        phoneEdt.setEnabled(true);
                    }
                });
                isVerify = true;
            }
            showToast(smsVerifyResponse.getMsg());
        } else if (cmd == 6030) {
            ThumbResponse thumbResponse = (ThumbResponse) response;
            if (thumbResponse.getSuccess()) {
                registerActionTwo();
            } else {
                showToast(thumbResponse.getMsg());
            }
        }
    }


    /**
     * 国籍列表框
     */
    private void showPopWindow(View parentView) {
        // The popup and its item listener are built once and reused on later openings.
        if (popupWindow == null) {
            View country_view = inflate(R.layout.popupwindow_country_list);
            popupWindow = new PopupWindow(country_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Setting a background drawable lets touches outside the popup and the back key
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            listView = (ListView) country_view.findViewById(R.id.register_country_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    mCountry = (Country) countryAdapter.getItem(position);
                    // The label shows the localised country name followed by the code, for example
                    // "  +86".
                    countryTxt.setText(getResources().getString(mCountry.fullNameRes) + "  +" + mCountry.phoneCode);
                    countryCode = mCountry.phoneCode;
                    popupWindow.dismiss();

                }
            });
        }
        initCountryUtil();
        if (countryAdapter == null) {
            // The adapter is created once from countryDb, then attached to the list again on every
            // opening.
            countryAdapter = new CountryAdapter(this, countryDb.getCountries());
        }
        listView.setAdapter(countryAdapter);
        // The guard keeps a second showAtLocation from running while the popup is already open.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }

    }

    @Override
    public void getSqlContent() {

    }

    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e) {
            showToast("获取验证码失败");
        }

        @Override
        public void onResponse(String response) {
            // Gson parses the reply. On success the countdown and isVerify behave exactly as in
            // the command 2000 path of onNetworkAction.
            SmsCodeBean smsCodeBean = new Gson().fromJson(response, SmsCodeBean.class);
            if (smsCodeBean.getSuccess()) {
                VerifyTools.getInstance().startVerifyWaiting(UserRegisterNewActivity.this, verifyBtn, 60, new VerifyTools.CallBack() {
                    @Override
                    public void onCallback(Button btn) {
                        phoneEdt.setEnabled(true);
                    }
                });
                isVerify = true;
                smsCodeBean.getResult().getSmsCode();
            } else {
                // A server-side failure and a network error show the same toast.
                showToast("获取验证码失败");
            }
        }
    }
}
