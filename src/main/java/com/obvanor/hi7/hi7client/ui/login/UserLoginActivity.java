/*
 * Runs the phone-and-password login screen. On start it fills the phone field from the last saved
 * user name and shows a cached avatar keyed by that number, and it swaps the avatar as the number
 * is edited. A valid submit posts the credentials, a device key and the current location to the
 * login endpoint. MyStringCallback then parses the JSON reply and, on success, stores the session
 * in the application, in static CommuConst fields and in preferences before leaving. The back key
 * and the registration result both use the CommuConst.Login_Again flag, the app's login state or
 * SNSApplication.mainShow to choose where to go next.
 */
package com.obvanor.hi7.hi7client.ui.login;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.StringTools;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.beanentity.UserLoginBean;
import com.obvanor.hi7.hi7client.ui.elements.ThirdPartyElement;
import com.obvanor.hi7.hi7client.ui.home.HomeActivity;
import com.obvanor.hi7.hi7client.ui.home.QuestionAnswerActivity;
import com.obvanor.hi7.hi7client.ui.response.UserInfoResponse;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;
import com.obvanor.hi7.hi7client.utils.GetOnlyCodeUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import okhttp3.Call;

public class UserLoginActivity extends SNavigationActivity implements View.OnClickListener, SNSApplication.UserLoginCallback {

    private ImageView photoView;
    private EditText phonenumberEt;
    private EditText pwdEt;
    /**
     * Loading overlay with its tips text. It is shown when a login request starts and hidden in
     * both the error and response paths of MyStringCallback.
     */
    private View screen_loading_layout;
    private TextView tv_tips;
    private ThirdPartyElement partyElement = new ThirdPartyElement();
    private SNSApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application instance supplies the login state, the location values sent with a login
        // and the share API cleared in onDestroy.
        mApp = (SNSApplication) this.getApplication();
        setContentView(R.layout.screen_user_login);
        Log.i("roman", "app"+getIntent().getBooleanExtra("otherlogin", false));
        // A caller can start this screen with the boolean extra "otherlogin" set to true, which
        // shows a short toast before the views are set up.
        if (getIntent().getBooleanExtra("otherlogin", false))
            Toast.makeText(this,"用户账户在其他设备登录",Toast.LENGTH_SHORT).show();
        initView();
    }

    private void initView() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // Copies the channel meta-data value into the static CommuConst.CHANNEL. If the
            // package is not found, the exception is only printed and CHANNEL keeps whatever value
            // it had before.
            CommuConst.CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        screen_loading_layout = findViewById(R.id.screen_loading_layout);
        tv_tips = (TextView) screen_loading_layout.findViewById(R.id.tv_tips);
        photoView = (ImageView) findViewById(R.id.login_logo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        float radiu = BitmapUtil.dip2px(this,130.0F);
        // The radius passed is half the 130 dp logo size in pixels. For example, at density 2.0
        // the size is 260 px and the radius is 130.
        initDisplayImageOption((int) radiu / 2);

        phonenumberEt = (EditText) findViewById(R.id.login_phone_edit);
        // Preferences hold the last login name under "USER_NAME". Each phone number is also stored
        // as a key whose value is an avatar path relative to IMG_SERVER_HOST. An image is loaded
        // only when that path is non-empty.
        String phone = sharedPreferencesUtil.getValue("USER_NAME", "");
        phonenumberEt.setText(phone);
        if(!StringTools.isNull(sharedPreferencesUtil.getValue(phone, ""))){
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + sharedPreferencesUtil.getValue(phone, ""), photoView, options, animateFirstListener);
        }
        phonenumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and uses the whole field text as the lookup key. A stored
                // path shows that avatar, and no match falls back to the default login icon.
                String str = s.toString();
                if(!StringTools.isNull(sharedPreferencesUtil.getValue(str, ""))){
                    ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + sharedPreferencesUtil.getValue(str, ""), photoView, options, animateFirstListener);
                }else {
                    photoView.setImageResource(R.mipmap.icon_login_name);
                }
            }
        });
        pwdEt = (EditText) findViewById(R.id.login_pwd_edit);
        // Each of these views routes its clicks to this activity's onClick switch.
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_forget_pwd).setOnClickListener(this);
        findViewById(R.id.login_register_btn).setOnClickListener(this);
        findViewById(R.id.login_other_way_wx).setOnClickListener(this);
        findViewById(R.id.login_other_way_qq).setOnClickListener(this);
        findViewById(R.id.login_other_way_wb).setOnClickListener(this);
        findViewById(R.id.exit_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(sharedPreferencesUtil.getPhone())) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_btn: //返回按钮事件
                onBackAction();
                break;
            case R.id.login_btn_login: //登录事件
                onLoginAction();
                break;
            case R.id.login_register_btn:
                // Request code 100 is matched in onActivityResult, where a result code of 200
                // leads to the post-login navigation.
                startActivityForResult(UserRegisterNewActivity.class, 100);
                break;
            case R.id.login_forget_pwd:
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                intent.putExtra("auth", "login");
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    protected void onBackAction() {
        Log.i("roman","..."+ CommuConst.Login_Again);
        // When Login_Again is set, back opens QuestionAnswerActivity. Otherwise a logged-in user
        // gets the normal back action. A user who is not logged in has the task moved to the
        // background rather than finished, so this screen is still on top when the task returns.
        if (CommuConst.Login_Again) {
            startActivity(QuestionAnswerActivity.class);
        } else {
            if (mApp.isLogin()) {
                super.onBackAction();
            } else {
                moveTaskToBack(true);
            }
        }
    }

    //登录事件
    private void onLoginAction() {
        //valid data
        String mobile = phonenumberEt.getText().toString().replace(" ", "");
        // All spaces are removed from the phone number, but the password is only trimmed. For
        // example, "138 0013 8000" becomes "13800138000". The number is checked first, and the
        // password must then have at least 6 characters.
        String pwd = pwdEt.getText().toString().trim();
        if (!StringTools.isMobile(mobile)) {
            showToast("请输入有效的手机号");
        } else if (pwd.length() < 6) {
            showToast("请输入至少6位密码");
        } else {
            // The phone number is saved before the request is sent, so it stays stored even when
            // the login fails.
            sharedPreferencesUtil.setPhone(mobile);
            tv_tips.setText("登录中...");
            screen_loading_layout.setVisibility(View.VISIBLE);

            // The password goes out as the upper-cased MD5 hex of the trimmed text. Longitude,
            // latitude and city name are read from the application's location fields at the moment
            // of the click.
            OkHttpUtils.post().url(ConnectionManager.SERVER_HOST + "/appUser/login.action")
                    .addParams("loginName", mobile)
                    .addParams("userPwd", Encrypt.md5(pwd).toUpperCase())
                    .addParams("phoneUniqueKey", GetOnlyCodeUtils.getOnlyCode(this))
                    .addParams("longitude", String.valueOf(mApp.locaitonUtil.longitude))
                    .addParams("latitude", String.valueOf(mApp.locaitonUtil.latitude))
                    .addParams("locationDesc", mApp.locaitonUtil.cityName)
                    .build()
                    .execute(new MyStringCallback());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A registration result of 200 either returns result 200 when SNSApplication.mainShow is
        // set or opens HomeActivity without finishing this one. The 513/513 pair opens
        // HomeActivity and finishes this screen.
        if (requestCode == 100 && resultCode == 200) {
            if (SNSApplication.mainShow) {
                onBackAction(200);
            } else {
                startActivity(HomeActivity.class);
            }
        } else if (requestCode == 513 && resultCode == 513) {
            startActivity(HomeActivity.class);
            finish();
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 2010) {
            UserInfoResponse loginResponse = (UserInfoResponse) response;
        }

    }

    @Override
    public void getSqlContent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the share API exists, stored authorization is removed for all three third-party
        // platforms, each with a null listener.
        if (mApp.mShareAPI != null) {
            mApp.mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
            mApp.mShareAPI.deleteOauth(this, SHARE_MEDIA.QQ, null);
            mApp.mShareAPI.deleteOauth(this, SHARE_MEDIA.SINA, null);
        }
    }

    /**
     * Receives the login reply. The loading overlay is hidden first on both the success and the
     * failure path.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e) {
            screen_loading_layout.setVisibility(View.GONE);
            showToast("请求失败，请稍后重试");
        }

        @Override
        public void onResponse(String response) {
            screen_loading_layout.setVisibility(View.GONE);
            // The reply's success flag decides between storing the session and showing the
            // server's message.
            UserLoginBean loginBean = new Gson().fromJson(response, UserLoginBean.class);
            if (loginBean.getSuccess()) {
                // Marks the app as logged in and hands over the result together with the raw
                // password field text, which is not trimmed here. The token is kept in static
                // CommuConst.token and persisted to preferences. Clearing Login_Again means back
                // no longer routes to QuestionAnswerActivity.
                mApp.setIsLogin(true);
                mApp.loginUser(loginBean.getResult(), pwdEt.getText().toString());
                CommuConst.token = loginBean.getResult().getSTOKEN();
                CommuConst.Login_Again = false;
                BaseActivity.isBackRunning = true;
                sharedPreferencesUtil.setToken(CommuConst.token);
                // Same branching as the registration result, except that the HomeActivity path
                // also finishes this screen.
                if (SNSApplication.mainShow) {
                    onBackAction(200);
                } else {
                    startActivity(HomeActivity.class);
                    finish();
                }
            } else {
                // A failed login keeps the user on this screen and shows the server's msg text as
                // a toast.
                showToast(loginBean.getMsg());
            }
        }
    }
}
