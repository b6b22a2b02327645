/*
 * Edits the user's nickname, prefilled from the current user. Saving trims the text, refuses a
 * blank name with a toast, and otherwise sends "nickName" in a modify-user-info request. On
 * success it stores the returned name in preferences, broadcasts it under the "userName" action
 * and goes back with 200; a failure shows the server message.
 */
package com.obvanor.hi7.hi7client.ucenter.uinfo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.response.UserInfoResponse;

public class UserNameActivity extends SNavigationActivity {
	private SNSApplication app;
	private EditText nametv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_name);
		registerHeadComponent();
		setHeadTitle("编辑昵称");
		getRightLabel().setText("保存");
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	/**
	 * [注册控件]
	 */
	private void registerComponent() {
		nametv = (EditText) findViewById(R.id.nick);
		// 设置昵称默认值
		nametv.setText(app.getUser_2().getNickName());
	}

	@Override
	protected void onRightAction() {
		// 获取编辑内容
		String nick = nametv.getText().toString().trim();
		// Blank or whitespace-only input is stopped here before any request is sent.
		if (StringTools.isNull(nick.trim())) {
			showToast("请输入您的昵称");
		} else {
			ConnectionManager.getInstance().requestModifyUserInfo(app.getUser_2().getSTOKEN(), app.getUser_2().getLoginName(), "nickName", nick, null, null, null, null, this);
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		super.onNetworkAction(cmd, response);
		if (cmd == 3020) {
			UserInfoResponse resp = (UserInfoResponse) response;
			if (resp.getSuccess()) {
				sharedPreferencesUtil.setValue("USER_NICK", resp.userEl.nickName);
				// The broadcast carries the name the server returned and not the typed text.
				Intent myIntent = new Intent("userName");
				myIntent.putExtra("userName", resp.userEl.nickName);
				sendBroadcast(myIntent);
				onBackAction(200);
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
