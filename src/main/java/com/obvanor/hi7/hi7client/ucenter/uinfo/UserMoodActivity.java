/*
 * Edits the user's signature. The field is prefilled from the current user, and the save action
 * sends it as "userMood" in a modify-user-info request. A successful reply stores the returned
 * mood in preferences and goes back with 200; a failure shows the server message.
 */
package com.obvanor.hi7.hi7client.ucenter.uinfo;

import android.os.Bundle;
import android.widget.EditText;

import com.bravobex.studio.commu.parse.Response;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.response.UserInfoResponse;

public class UserMoodActivity extends SNavigationActivity {
	private SNSApplication app;
	private EditText moodtv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_mood);
		registerHeadComponent();
		setHeadTitle("编辑个性签名");
		getRightLabel().setText("保存");
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	/**
	 * [注册控件]
	 */
	private void registerComponent() {
		moodtv = (EditText) findViewById(R.id.mode);
		// 设置签名默认值
		moodtv.setText(app.getUser_2().getUserMood());
	}

	@Override
	protected void onRightAction() {
		// 获取编辑内容
		String mood = moodtv.getText().toString();
		// Text is sent untrimmed, and an empty signature is allowed; the preview pair is passed as
		// null.
		ConnectionManager.getInstance().requestModifyUserInfo(app.getUser_2().getSTOKEN(), app.getUser_2().getLoginName(), "userMood", mood, null, null, "", "", this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// The base class handles the reply first.
		super.onNetworkAction(cmd, response);
		if (cmd == 3020) {
			UserInfoResponse resp = (UserInfoResponse) response;
			if (resp.getSuccess()) {
				sharedPreferencesUtil.setValue("USER_SIGNATURE", resp.userEl.userMood);
				onBackAction(200);
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
