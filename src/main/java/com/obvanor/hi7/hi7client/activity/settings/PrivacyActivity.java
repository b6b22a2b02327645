/*
 * Privacy screen with one switch that controls whether others can find the user by phone number. A
 * change updates the account settings, saves them at once and sends the new value as "1" or "0"
 * through ContactManager. The flag is restored only if that call fails.
 */
package com.obvanor.hi7.hi7client.activity.settings;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.session.NotificationSettings;
import com.obvanor.hi7.hi7client.session.SessionManager;

/**
 * 隐私
 */
public class PrivacyActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat searchByPhoneSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        searchByPhoneSwitch = (SwitchCompat) findViewById(R.id.privacy_search_by_phone);
        // The listener is attached before setChecked below, and CompoundButton fires it only on a
        // real change: setChecked(true) on the unchecked switch reaches onCheckedChanged and sends
        // the request, while setChecked(false) does not.
        searchByPhoneSwitch.setOnCheckedChangeListener(this);

        NotificationSettings settings = SessionManager.getInstance().getAccount().getSettings();
        searchByPhoneSwitch.setChecked(settings.isCanSearch());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NotificationSettings settings = SessionManager.getInstance().getAccount().getSettings();
        switch (buttonView.getId()) {
            case R.id.privacy_search_by_phone:
                settings.setCanSearch(isChecked);
                // For example, turning the switch on sends the tag "1", and turning it off sends
                // "0".
                String canSearchTag = isChecked ? "1" : "0";
                // When the request fails, the server keeps the old value: the switch, the flag
                // and the saved settings go back to it and the error is shown.
                ContactManager.getInstance().removeFriend("canSearch", canSearchTag, new DataCallback<String, Exception>() {
                    @Override
                    public void onSuccess(String uid) {

                    }

                    @Override
                    public void onFailure(Exception error) {
                        // The listener is removed so that reverting the switch does not re-enter
                        // onCheckedChanged and send a second request.
                        searchByPhoneSwitch.setOnCheckedChangeListener(null);
                        searchByPhoneSwitch.setChecked(!isChecked);
                        searchByPhoneSwitch.setOnCheckedChangeListener(PrivacyActivity.this);
                        settings.setCanSearch(!isChecked);
                        SessionManager.getInstance().getAccount().save();
                        toast(error.getMessage());
                    }
                });
                break;
        }
        // This save runs in the same call, before the request's callback, so the saved state is
        // the new value until a failure reverts it.
        SessionManager.getInstance().getAccount().save();
    }
}
