/*
 * Hosts the recording button and hands a finished recording back to the screen that started it.
 * When AudioRecorderButton reports a recording with a usable file path, the activity returns
 * RESULT_OK with the path under "path" and the duration as a string under "seconds", then closes.
 * An unusable path leaves the screen open so the user can record again. onCreate must set the
 * content view before registerComponent looks up the button.
 */
package com.obvanor.hi7.hi7client.ui.works;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.vocie.AudioRecorderButton;

/**
 * 录音界面
 */
public class AudioRecorderToH5Activity extends SNavigationActivity {
	private SNSApplication app;
	private AudioRecorderButton btn_speak;
	private long timeDistance;
	private String voiceName;
	
	private Handler mWorkHandler;

	private View leadView, messageView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.audio_recoder_toh5);
		registerHeadComponent();
		setHeadTitle("录 音");
		registerComponent();
	}

	
	private void registerComponent() {
		btn_speak = (AudioRecorderButton) this
				.findViewById(R.id.btn_speak);
		btn_speak.setVisibility(View.VISIBLE);
		// The keyboard is hidden as soon as the button is set up, so it does not cover the
		// recording button.
		closeInput();
		btn_speak.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
			@Override
			public void onFinish(long seconds, String filePath) {
				timeDistance = seconds;
				voiceName = filePath;
				// When StringTools.isNull flags the path, no result is set and the screen stays
				// open.
				if(!StringTools.isNull(voiceName)){
					Intent intent=new Intent();
					intent.putExtra("path", filePath);
					// The duration is sent as a decimal string, so 7 becomes "7", and the receiver
					// must read it with getStringExtra rather than as a number.
					intent.putExtra("seconds", seconds + "");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	private void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard needs a window token, so nothing is done when no view currently
		// holds focus.
		if (imm != null && AudioRecorderToH5Activity.this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(AudioRecorderToH5Activity.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
