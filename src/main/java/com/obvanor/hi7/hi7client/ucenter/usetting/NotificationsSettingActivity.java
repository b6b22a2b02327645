/*
 * Shows three notification toggles: new-message notices, sound and vibration. Each is stored as
 * the text "true" or "false" under its own key. Starting states are read through
 * sharedPreferencesUtil, while clicks write straight to the SHOWMEUSER preferences file with
 * commit(). All three default to on, because a toggle starts unchecked only when its stored value
 * is exactly "false".
 */
package com.obvanor.hi7.hi7client.ucenter.usetting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;

/**
 * @ClassName: NotificationsSettingActivity
 * @Description: 消息提醒
 */
public class NotificationsSettingActivity extends SNavigationActivity {
    private SNSApplication app;
    private ToggleButton newstBtn;
    private ToggleButton voiceBtn;
    private ToggleButton vibtBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_nitofications_setting);
        registerHeadComponent();
        setHeadTitle("消息提醒");
        getRightPanel().setVisibility(View.GONE);
        app = (SNSApplication) getApplication();
        registerComponent();
    }

    /**
     * 注册控件
     */
    private void registerComponent() {
        newstBtn = (ToggleButton) findViewById(R.id.notify_nitifacation_TogBtn);
        voiceBtn = (ToggleButton) findViewById(R.id.notify_voice_TogBtn);
        vibtBtn = (ToggleButton) findViewById(R.id.notify_vibrancy_TogBtn);
        // A missing or unrecognised value counts as on; only "false" turns the toggle off. This is
        // the reverse of the receiver-mode rule in general settings.
        if (!StringTools.isNull(sharedPreferencesUtil.getValue("RECEIVE_NEW_NOTIFICATION"))
                && sharedPreferencesUtil.getValue("RECEIVE_NEW_NOTIFICATION").equals(String.valueOf(false))) {
            newstBtn.setChecked(false);
        } else {
            newstBtn.setChecked(true);
        }
        newstBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", MODE_PRIVATE);
                SharedPreferences.Editor editor = appPrefernce.edit();
                // isChecked() already holds the state after the tap, so the stored value matches
                // what the user now sees.
                if (newstBtn.isChecked()) {
                    showToast("通知栏开启");
                    editor.putString("RECEIVE_NEW_NOTIFICATION", String.valueOf(true));
                } else {
                    showToast("通知栏关闭");
                    editor.putString("RECEIVE_NEW_NOTIFICATION", String.valueOf(false));
                }
                // commit() stores the value synchronously before the listener returns.
                editor.commit();
            }
        });
        // Sound follows the same default-on rule. For example, an empty value or "FALSE" in
        // capitals leaves the toggle checked, since the comparison is case-sensitive.
        if (!StringTools.isNull(sharedPreferencesUtil.getValue("VOICE_NOTIFY"))
                && sharedPreferencesUtil.getValue("VOICE_NOTIFY").equals(String.valueOf(false))) {
            voiceBtn.setChecked(false);
        } else {
            voiceBtn.setChecked(true);
        }
        voiceBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                // Each listener opens its own editor and puts one key, so saving one toggle leaves
                // the other keys untouched.
                SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", MODE_PRIVATE);
                SharedPreferences.Editor editor = appPrefernce.edit();
                if (voiceBtn.isChecked()) {
                    showToast("打开声音");
                    editor.putString("VOICE_NOTIFY", String.valueOf(true));
                } else {
                    showToast("关闭声音");
                    editor.putString("VOICE_NOTIFY", String.valueOf(false));
                }
                editor.commit();
            }
        });
        // Vibration follows the same rule: only a stored "false" starts the toggle unchecked.
        if (!StringTools.isNull(sharedPreferencesUtil.getValue("VIBRATE_NOTIFY"))
                && sharedPreferencesUtil.getValue("VIBRATE_NOTIFY").equals(String.valueOf(false))) {
            vibtBtn.setChecked(false);
        } else {
            vibtBtn.setChecked(true);
        }
        vibtBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", MODE_PRIVATE);
                SharedPreferences.Editor editor = appPrefernce.edit();
                // The key value and toast text are chosen from the new checked state, as in the
                // other two listeners.
                if (vibtBtn.isChecked()) {
                    showToast("打开振动");
                    editor.putString("VIBRATE_NOTIFY", String.valueOf(true));
                } else {
                    showToast("关闭振动");
                    editor.putString("VIBRATE_NOTIFY", String.valueOf(false));
                }
                editor.commit();
            }
        });
    }

}
