/*
 * Lets the user change the login password: the old password is checked locally against the stored
 * value, the new one must have at least six characters and match its confirmation, and then both
 * are sent as upper-cased Encrypt.md5 strings together with the session token and a device code.
 * The reply goes to MyStringCallback. On success it saves the returned token and a fresh hash of
 * the new password, then leaves the screen; on failure it shows the server's message. The callback
 * reads the newPwd field set before the request, so that field must still hold the submitted value
 * when the reply arrives.
 */
package com.obvanor.hi7.hi7client.ucenter.usetting.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.utils.GetOnlyCodeUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登陆密码
 */
public class ModifyLoginPwdActivity extends SNavigationActivity {
    private EditText oldpwEt;
    private EditText newPwdEt;
    private EditText cPwdEt;
    private SNSApplication app;
    private String oldPwd;
    private String newPwd;
    private String cPwd;
    private SNSApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (SNSApplication) getApplication();
        setContentView(R.layout.screen_modify_pwd);

        registerHeadComponent();
        setHeadTitle("修改密码");
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
    }

    private void registerComponent() {
        oldpwEt = (EditText) findViewById(R.id.modify_old_pwd_edit);
        oldpwEt.setTypeface(Typeface.SANS_SERIF);
        newPwdEt = (EditText) findViewById(R.id.modify_new_pwd_edit);
        newPwdEt.setTypeface(Typeface.SANS_SERIF);
        cPwdEt = (EditText) findViewById(R.id.modify_pwd_edit);
        cPwdEt.setTypeface(Typeface.SANS_SERIF);

        View btn = findViewById(R.id.modify_btn_con);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPwdAction();
            }
        });
    }

    private void modifyPwdAction() {

        // The trimmed values are kept in fields rather than locals because the response callback
        // reads newPwd again later.
        oldPwd = oldpwEt.getText().toString().trim();
        newPwd = newPwdEt.getText().toString().trim();
        cPwd = cPwdEt.getText().toString().trim();
        if (StringTools.isNull(oldPwd)) {
            showToast("请输入原始密码");
            return;
        }
        // The old password is checked on the device against USER_PWD in preferences, so a wrong
        // old password never produces a request.
        if(!Encrypt.passwordMatches(oldPwd, sharedPreferencesUtil.getValue("USER_PWD"))){
            showToast("原始密码错误");
            return;
        }
        // Length is checked before the confirmation, so "12345" is rejected even when both entries
        // match.
        if (newPwd.length() < 6) {
            showToast("请输入至少6位新密码");
            return;
        }
        if (!cPwd.equals(newPwd)) {
            showToast("两次输入的密码不一致");
            return;
        }
        // The server gets upper-cased Encrypt.md5 strings, while local storage uses
        // Encrypt.passwordHash, so the two stored forms differ.
        OkHttpUtils.post()
                .url(ConnectionManager.SERVER_HOST + "/appUser/modifyPwd.action")
                .addParams("STOKEN", sharedPreferencesUtil.getToken())
                .addParams("oldPwd", Encrypt.md5(oldPwd).toUpperCase())
                .addParams("newPwd", Encrypt.md5(newPwd).toUpperCase())
                .addParams("phoneUniqueKey", GetOnlyCodeUtils.getOnlyCode(this))
                .build()
                .execute(new MyStringCallback());
    }

    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e) {
            showToast("请求失败，请稍后重试");
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsondata = new JSONObject(response);
                // A missing "success" key throws JSONException, which is only printed below, so
                // the user sees no toast in that case.
                boolean success = jsondata.getBoolean("success");
                if (success) {
                    // The token is replaced first; if "result" or "STOKEN" is missing, the
                    // exception skips the password update and the screen stays open.
                    sharedPreferencesUtil.setToken(jsondata.getJSONObject("result").getString("STOKEN"));
                    // Storing the new hash keeps the local old-password check above in step with
                    // the server.
                    sharedPreferencesUtil.setValue("USER_PWD", Encrypt.passwordHash(newPwd));
                    showToast("密码修改成功");
                    onBackAction();
                } else {
                    showToast(jsondata.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
