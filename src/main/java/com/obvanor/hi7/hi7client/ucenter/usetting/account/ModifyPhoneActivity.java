/*
 * Changes the account's phone number in three pages of a paged view. Page 0 takes the country code
 * and the new number, page 1 checks the current password on the device, and page 2 requests an SMS
 * code and submits it. Pages change only when a button handler calls setCurrentItem, so a step
 * opens only after the one before it passes. The newPhoneNumber field, filled by a text watcher on
 * page 0, feeds the SMS request, the change request and the final save. Replies reach
 * onNetworkAction by command number: 2000 is handled as an SmsVerifyResponse and 2030 as a
 * ModifiyPwdResponse. On success the new token and number are saved and the screen closes.
 */
package com.obvanor.hi7.hi7client.ucenter.usetting.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.bravobex.studio.ui.view.UnScrollViewPager;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.CountryAdapter;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.country.Country;
import com.obvanor.hi7.hi7client.country.CountryDb;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.response.ModifiyPwdResponse;
import com.obvanor.hi7.hi7client.ui.response.SmsVerifyResponse;
import com.obvanor.hi7.hi7client.utils.GetOnlyCodeUtils;
import com.obvanor.hi7.hi7client.utils.VerifyTools;

/**
 * 更换手机号
 */
public class ModifyPhoneActivity extends SNavigationActivity {
    private UnScrollViewPager viewPager;
    private GeneralPagerAdapter pageAdapter;
    /**
     * Starts as an empty string, so reads before any typing never see null.
     */
    private String newPhoneNumber = "";
    private SNSApplication app;
    private Spinner cSpinner;
    private TextView codeEt; //区号
    /**
     * Country found from the device's region, used as the fallback selection in setCountryName.
     */
    private Country mcountry;
    private CountryDb countryDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_modify_phone);
        registerHeadComponent();
        setHeadTitle("更换手机号");
        getRightPanel().setVisibility(View.GONE);
        app = (SNSApplication) getApplication();
        registerComponent();
        // Must run after registerComponent, because cSpinner is assigned there and setAdapter
        // would otherwise hit null.
        initCountryUtil();
    }

    private void initCountryUtil() {
        countryDb = CountryDb.getInstance(this);
        CountryAdapter adapter = new CountryAdapter(this, countryDb.getCountries());
        // A spinner selection triggers the listener set in registerComponent, which copies the
        // chosen country's phone code into codeEt.
        cSpinner.setAdapter(adapter);
        String deviceCountry = countryDb.getDeviceCountry();
        if (!TextUtils.isEmpty(deviceCountry)) {
            //获取手机所在国家区号
            mcountry = countryDb.getCountryByShortName(deviceCountry);
            // When the short-name lookup finds nothing, mcountry is null and setCountryName falls
            // back to position 0.
            setCountryName(mcountry);
        }
    }

    private void registerComponent() {
        viewPager = (UnScrollViewPager) findViewById(R.id.phone_viewpager);
        pageAdapter = new GeneralPagerAdapter();
        viewPager.setAdapter(pageAdapter);

        // 原始手机号
        View page = inflate(R.layout.page_modify_phone);
        pageAdapter.addView(page);

        // 输入原始密码
        View page1 = inflate(R.layout.page_modify_phone_pwd);
        pageAdapter.addView(page1);

        // 新手机号
        View page2 = inflate(R.layout.page_modify_phone_number);
        pageAdapter.addView(page2);

        // This view on page 2 only displays the number; it is filled when page 0's button accepts
        // it.
        final TextView phone = (TextView) page2.findViewById(R.id.modify_phone_edit);
        TextView oldPhone = (TextView) page.findViewById(R.id.old_phone);
        oldPhone.setText(sharedPreferencesUtil.getValue("USER_NAME"));

        codeEt = (TextView) page.findViewById(R.id.forget_code_edit);
        cSpinner = (Spinner) page.findViewById(R.id.spinner);
        cSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Assumes spinner positions follow the same order as getCountries(), the list
                // handed to the adapter.
                Country country = countryDb.getCountryByPosition(position);
                codeEt.setText(country.phoneCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        EditText newPhone = (EditText) page.findViewById(R.id.new_phone_edit);
        newPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The latest text is cached so that the button handlers and both requests read the
                // same value without touching the EditText.
                newPhoneNumber = editable.toString();
            }
        });
        View btn = page.findViewById(R.id.modify_btn_phone);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a number that passes isMobile opens the password page, and the same value
                // is copied to page 2 at that moment.
                if (StringTools.isMobile(newPhoneNumber)) {
                    viewPager.setCurrentItem(1);
                    phone.setText(newPhoneNumber);
                } else {
                    // The dialog's negative button calls onBackAction, so "取消" here leaves the
                    // whole screen, while "重试" only closes the dialog.
                    showPopupDialog("手机号码不正确", "取消");
                }
            }
        });

        // 输入密码
        final EditText pwd = (EditText) page1.findViewById(R.id.new_phone_edit_pwd);
        CheckBox checkBox = (CheckBox) page1.findViewById(R.id.login_pwd_btn);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (b) {
                    // 显示为普通文本
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 显示为密码
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pwd.postInvalidate();
                // After the display mode switches, the cursor is put back at the end of the text
                // so further typing appends.
                CharSequence charSequence = pwd.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        View btn1 = page1.findViewById(R.id.modify_btn_phone_pwd);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringTools.isNull(pwd.getText().toString().trim())) {
                    showPopupDialog("请输入密码", "取消");
                } else if (Encrypt.passwordMatches(pwd.getText().toString().trim(), sharedPreferencesUtil.getValue("USER_PWD"))) {
                    viewPager.setCurrentItem(2);
                } else {
                    // The "忘记密码" button runs the same handler as every negative button, which
                    // simply closes this screen.
                    showPopupDialog("您输入的密码有误", "忘记密码");
                }
            }
        });

        final EditText key = (EditText) page2.findViewById(R.id.reg_key_edit);
        final Button vbtn = (Button) page2.findViewById(R.id.reg_time);
        vbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onVerifyAction(vbtn);
            }
        });
        Button btn2 = (Button) page2.findViewById(R.id.modify_phone_bt);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhoneAction(key);
            }
        });
    }

    private void setCountryName(Country country) {
        if (country == null) {
            if (mcountry != null) {
                // indexOf returns -1 when the country object is not in the list, and that value is
                // passed straight to setSelection.
                cSpinner.setSelection(countryDb.getCountries().indexOf(mcountry));
            } else {
                cSpinner.setSelection(0);
            }
        } else {
            cSpinner.setSelection(countryDb.getCountries().indexOf(country));
        }
    }

    private void onPhoneAction(EditText key) {
        if (StringTools.isNull(key.getText().toString().trim())) {
            showPopupDialog("请输入验证码", "取消");
        } else {
            // Sends the token, the cached number, the trimmed code and the device code; the reply
            // arrives in onNetworkAction as command 2030.
            ConnectionManager.getInstance().requestModifyPhone(sharedPreferencesUtil.getToken(),
                    newPhoneNumber,
                    key.getText().toString().trim(),
                    GetOnlyCodeUtils.getOnlyCode(this),
                    this);
        }
    }

    private void onVerifyAction(Button btn) {
        // The 60-second wait starts on the button before the request is made. The code is prefixed
        // with "00", so an area code of "86" is sent as "0086".
        VerifyTools.getInstance().startVerifyWaiting(this, btn, 60, null);
        ConnectionManager.getInstance().requestSmsVerify("00" + codeEt.getText().toString().trim(), newPhoneNumber, "CHANGEPHONE", this);
    }

    @Override
    public void onBackAction() {
        super.onBackAction();
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }

    @Override
    public void onBackPressed() {
        // The back key goes through onBackAction so that it gets the same exit animation as the
        // dialogs and the success path.
        onBackAction();
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 2000) {
            SmsVerifyResponse resp = (SmsVerifyResponse) response;
            // Only a failed SMS request is reported; on success the countdown alone shows that a
            // code was sent.
            if (!resp.getSuccess()) {
                showPopupDialog(resp.getMsg(), "取消");
            }
        } else if (cmd == 2030) {
            ModifiyPwdResponse resp = (ModifiyPwdResponse) response;
            if (resp.getSuccess()) {
                // The new token is set both in memory and under USER_LOGIN_SESSION, and USER_NAME
                // is updated so that page 0 shows the new number next time.
                CommuConst.token = resp.STOKEN;
                sharedPreferencesUtil.setValue("USER_LOGIN_SESSION", resp.STOKEN);
                showToast(resp.getMsg());
                sharedPreferencesUtil.setValue("USER_NAME", newPhoneNumber);
                onBackAction();
            } else {
                showPopupDialog(resp.getMsg(), "取消");
            }
        }
    }

    /**
     * Every message here has a negative button that leaves the screen and a "重试" button that only
     * dismisses the dialog, so the user stays on the current page.
     */
    private void showPopupDialog(String str, String button) {
        final PopupDialog dialog = new PopupDialog(this);
        dialog.setDialogTopIcon(R.mipmap.icon_dialog_caution);
        dialog.setMessage("\n" + str + "\n");
        dialog.setNegativeButton(button, new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
                dialog.close();
            }
        });
        dialog.setPositiveButton("重试", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.close();
            }
        });
        dialog.show(getWindow().getDecorView(), -1, -1);
    }
}
