/*
 * Notification settings screen with three switches, for enabling alerts, sound and vibration. They
 * are filled from the current account's settings, and a user change writes the one flag, shows the
 * tip image for one second, saves the account and syncs push settings.
 */
package com.obvanor.hi7.hi7client.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.session.NotificationSettings;
import com.obvanor.hi7.hi7client.session.SessionManager;

/**
 * 消息提醒设置
 */
public class NotificationSettingsActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat enableSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat vibrateSwitch;
    private ImageView tipImage;
    /**
     * Used only to post the delayed hide of the tip image.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        tipImage = (ImageView) findViewById(R.id.img_tip);
        enableSwitch = (SwitchCompat) findViewById(R.id.notification_enable);
        soundSwitch = (SwitchCompat) findViewById(R.id.notification_sound);
        vibrateSwitch = (SwitchCompat) findViewById(R.id.notification_vibrate);
        // Listeners are attached before the initial setChecked calls below, so those calls can
        // reach onCheckedChanged; the isPressed check there keeps them from saving or syncing.
        enableSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);

        // The settings object belongs to the session's account, and the setters in
        // onCheckedChanged change it in place before save is called.
        NotificationSettings settings = SessionManager.getInstance().getAccount().getSettings();
        enableSwitch.setChecked(settings.isOpenNotification());
        soundSwitch.setChecked(settings.isNotificationSound());
        vibrateSwitch.setChecked(settings.isNotificationVibrate());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A programmatic setChecked leaves isPressed false, so only a touch on the switch gets
        // past this.
        if (buttonView.isPressed()) { // 由用户操作引起
            NotificationSettings settings = SessionManager.getInstance().getAccount().getSettings();
            switch (buttonView.getId()) {
                case R.id.notification_enable:
                    settings.setOpenNotification(isChecked);
                    break;
                case R.id.notification_sound:
                    settings.setNotificationSound(isChecked);
                    break;
                case R.id.notification_vibrate:
                    settings.setNotificationVibrate(isChecked);
                    break;
            }
            // The tip is shown for any of the three switches, before saving.
            updateVirtualKeyHeight();

            // The account is saved first, then push settings are synced, on every user toggle.
            SessionManager.getInstance().getAccount().save();
            NotificationHelper.getInstance().syncPushSettings();
        }
    }


    private void updateVirtualKeyHeight() {
        tipImage.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipImage.setVisibility(View.GONE);
            }
        },1000);
    }

    /**
     * Only delegates to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the base class result unchanged.
     */
    @Override
    protected boolean onNavigationLeftButtonClick() {
        return super.onNavigationLeftButtonClick();
    }
}
