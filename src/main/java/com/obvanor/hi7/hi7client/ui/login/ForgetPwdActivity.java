/*
 * Lets a user reset a forgotten password by phone number and SMS code; with type 2 it asks for a
 * registration code instead. registerComponent wires the views. startVerify asks ConnectionManager
 * for a code, and a successful SMS reply in onNetworkAction sets isVerified and starts the button
 * countdown. Only after that does resetPassword send the code and new password through OkHttp, and
 * MyStringCallback treats a successful reply as a login, storing the token and closing the screen.
 * The country popup is built on first tap and supplies the countryCode used as the SMS prefix.
 */
package com.obvanor.hi7.hi7client.ui.login;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.utils.Encrypt;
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
import com.obvanor.hi7.hi7client.ui.beanentity.UserLoginBean;
import com.obvanor.hi7.hi7client.ui.response.ModifiyPwdResponse;
import com.obvanor.hi7.hi7client.ui.response.SmsVerifyResponse;
import com.obvanor.hi7.hi7client.utils.VerifyTools;

import okhttp3.Call;

public class ForgetPwdActivity extends SNavigationActivity {

	private Button btnVerify;
	private EditText phoneEt, pwdEt, keyEt;
	private TextView codeEt;
	private CheckBox checkBox;
	/**
	 * Becomes true only when an SMS code request succeeds in onNetworkAction. resetPassword
	 * refuses to submit until then, and nothing in this class sets it back to false.
	 */
	private boolean isVerified = false;

	private String auth;
	private SNSApplication app;
	
	private TextView countryTxt;
	private Country mCountry;
	/**
	 * Dialling code without a prefix. startVerify prepends "00", so the default "86" is sent as
	 * "0086". It is replaced by the device country in initCountryUtil or by a pick in the country
	 * list.
	 */
	private String countryCode = "86";
	private CountryAdapter countryAdapter;
	private PopupWindow popupWindow;
	private ListView listView;
	private CountryDb countryDb;
	/**
	 * Read from the intent extra "type", which defaults to 0. Only the value 2 changes behavior,
	 * choosing the "REGISTER" SMS type in startVerify.
	 */
	private int type = 0;// 0代表找回密码，2代表注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_forget_pwd);
		registerHeadComponent();
		setHeadTitle("忘记密码");
		getHeadBar().setBackgroundColor(Color.parseColor("#1f2022"));
		// 去掉右侧按钮
		getRightPanel().setVisibility(View.GONE);
		// auth must be read before registerComponent runs, because registerComponent compares it
		// with "phone".
		auth = getIntent().getStringExtra("auth");
		app = (SNSApplication)getApplication();
		type = getIntent().getIntExtra("type", 0);
		registerComponent();
	}
	
	/**
	 * Runs from showPopWindow only after listView exists, which matters because setCountryName
	 * moves the list selection. If the device reports a country, its Country record becomes
	 * mCountry and its phone code replaces the default countryCode.
	 */
	private void initCountryUtil() {
		countryDb = CountryDb.getInstance(this);

		// 获取默认国家码
		String defaultCoutry = countryDb.getDeviceCountry();
		if (!TextUtils.isEmpty(defaultCoutry)) {
			mCountry = countryDb.getCountryByShortName(defaultCoutry);
			countryCode = mCountry.phoneCode;
			setCountryName(mCountry);
		}
	}

	private void registerComponent() {
		// 获取注册国家、地区信息
		countryTxt = (TextView) findViewById(R.id.register_choose_country);
		countryTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is anchored to the header bar but opens full-screen and centered.
				showPopWindow(getHeadBar());

			}
		});

		phoneEt = (EditText) findViewById(R.id.forget_phone_edit);
		pwdEt = (EditText) findViewById(R.id.forget_pwd_edit);
		keyEt = (EditText) findViewById(R.id.forget_key_edit);
		codeEt = (TextView) findViewById(R.id.forget_code_edit);
		btnVerify = (Button) findViewById(R.id.forget_time);
		checkBox = (CheckBox) findViewById(R.id.login_pwd_btn);
		// 添加监听事件,使密码可见或不可见
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {// selected
					pwdEt.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					pwdEt.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				pwdEt.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = pwdEt.getText();
				if (charSequence != null) {
					// EditText text is an Editable, which implements Spannable, so this cast holds
					// for the field's content.
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVerify();
			}
		});
		Button btn = (Button) findViewById(R.id.forget_btn_reg);
		// With auth "phone" only the title and the button label change; the button still calls
		// resetPassword.
		if (auth.equals("phone")) {
			setHeadTitle("验证手机号");
			btn.setText("提交");
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}

	/**
	 * Changes no text. It scrolls listView to the given country, else to the current mCountry,
	 * else to the first row, using the position in countryDb's list.
	 */
	private void setCountryName(Country country) {
		if (country == null) {
			if (mCountry != null) {
				listView.setSelection(countryDb.getCountries()
						.indexOf(mCountry));
			} else {
				listView.setSelection(0);
			}
		} else {
			listView.setSelection(countryDb.getCountries().indexOf(country));
		}
	}

	/**
	 * Captured in startVerify with spaces removed, so resetPassword sends the number the code was
	 * requested for, not what the field holds later.
	 */
	private String phoneNumber;

	/**
	 * Checks run in order: verified first, then a code of exactly 6 characters, then a trimmed
	 * password of at least 6 characters. For example, the code "12345" stops at the second check.
	 * The password is sent as the uppercased result of Encrypt.md5, together with phoneNumber and
	 * the code, and the reply goes to MyStringCallback.
	 */
	private void resetPassword() {
		if (!isVerified) {
			showToast("请先获取验证码");
			return;
		}
		String key = keyEt.getText().toString().trim();
		String pwd = pwdEt.getText().toString().trim();
		if (key.length() != 6) {
			showToast("请输入6位短信验证码");
			return;
		}
		if (pwd.length() < 6) {
			showToast("请输入至少6位新密码");
			return;
		}
		OkHttpUtils.get().url(ConnectionManager.SERVER_HOST + "/appUser/forgetPwd.action").addParams("mobileNo",phoneNumber)
				.addParams("userPwd", Encrypt.md5(pwd).toUpperCase()).addParams("smsCode",key).build().execute(new MyStringCallback());
	}

	private void startVerify() {
		// Spaces are stripped, so a number typed as "138 0000 0000" is checked and sent as
		// "13800000000".
		phoneNumber = phoneEt.getText().toString().replace(" ", "");
		if (!StringTools.isMobile(phoneNumber)) {
			showToast("请输入有效的手机号");
			return;
		}
		// The reply is handled in onNetworkAction, where cmd 2000 is read as an SmsVerifyResponse.
		// type 2 selects "REGISTER"; any other type selects "FORGETPWD".
		ConnectionManager.getInstance().requestSmsVerify("00" + countryCode, phoneNumber,
				(type == 2) ? "REGISTER" : "FORGETPWD",this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Commands 2030 and 2033 are handled the same way. On success the screen closes, and the
		// server message is shown in every case.
		if (cmd == 2030) {
			ModifiyPwdResponse resp = (ModifiyPwdResponse) response;
			if (resp.getSuccess()) {
				onBackAction();
			}
			showToast(resp.getMsg());
		} else if (cmd == 2000) {
			SmsVerifyResponse resp = (SmsVerifyResponse) response;
			if (resp.getSuccess()) {
				// On success the verify button enters VerifyTools' waiting state with 60 passed
				// in, and its callback re-enables the phone field. isVerified then unlocks
				// resetPassword. A failed request leaves isVerified unchanged.
				VerifyTools.getInstance().startVerifyWaiting(this, btnVerify, 60,
						new VerifyTools.CallBack() {
					@Override
					public void onCallback(Button btn) {
						phoneEt.setEnabled(true);
					}
				});
				isVerified = true;
				showToast(resp.getMsg());
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 2033) {
			ModifiyPwdResponse resp = (ModifiyPwdResponse) response;
			if (resp.getSuccess()) {
				onBackAction();
			}
			showToast(resp.getMsg());
		}
	}
	
    private void showPopWindow(View parentView) {
        // The popup, its list and the item listener are created once and reused on later taps.
        if (popupWindow == null) {
            View popupWindowView = inflate(R.layout.popupwindow_country_list);
            popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            listView = (ListView) popupWindowView.findViewById(R.id.register_country_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a row sets the label to the country name plus "+code", sets
                    // countryCode for the next startVerify, and closes the popup.
                    mCountry = (Country) countryAdapter.getItem(position);
                    countryTxt.setText(getResources().getString(mCountry.fullNameRes) + "  +" + mCountry.phoneCode);
                    countryCode = mCountry.phoneCode;
                    popupWindow.dismiss();

                }
            });
        }

        // Country data is loaded on first open, after listView exists. The adapter is likewise
        // built once from countryDb's list.
        if (countryDb == null) {
            initCountryUtil();
        }
        if (countryAdapter == null) {
            countryAdapter = new CountryAdapter(this, countryDb.getCountries());
        }
        listView.setAdapter(countryAdapter);
        // Prevents a second show call while the popup is already visible.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
	 * 登录用户
	 */
	public class MyStringCallback extends StringCallback {

		/**
		 * A transport failure only shows a generic toast. isVerified and the fields keep their
		 * values, so the user can resubmit.
		 */
		@Override
		public void onError(Call call, Exception e) {
			showToast("请求失败，请稍后重试");
		}

		@Override
		public void onResponse(String response) {
			// Gson maps the raw body into UserLoginBean. On success the app is marked logged in
			// with the typed password, and the token goes to CommuConst and shared preferences
			// before onBackAction closes the screen. Otherwise only the server message is shown.
			UserLoginBean userLoginBean = new Gson().fromJson(response,UserLoginBean.class);
			if(userLoginBean.getSuccess()) {
				app.setIsLogin(true);
				app.loginUser(userLoginBean.getResult(), pwdEt.getText().toString());
				CommuConst.token = userLoginBean.getResult().getSTOKEN();
				CommuConst.Login_Again = false;
				BaseActivity.isBackRunning = true;
				sharedPreferencesUtil.setToken(CommuConst.token);
				showToast(userLoginBean.getMsg());
				onBackAction();
			}else{
				showToast(userLoginBean.getMsg());
			}
		}

	}
}
