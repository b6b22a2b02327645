/*
 * Shows a contact's name and mobile from the launch intent and, when the send button is tapped,
 * opens a messaging app addressed to that number with the invite text filled in. The activity
 * registers itself as the button's click listener, handles the tap in onViewClick and reads the
 * number saved in onCreate.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.IntentConstants;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

/**
 * 邀请好友 (".activity.information.Invitation")：给还没注册的手机联系人发短信邀请。姓名和号码来自
 * intent_key_contact_name / intent_key_contact_mobile，短信正文是 SHARE_INVITE_TEXT。
 */
public class InvitationActivity extends ToolbarActivity {
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        setNavigationLeftButtonVisible(true);
        setTitle(R.string.contacts_020);
        mobile = getIntent().getStringExtra(IntentConstants.INTENT_KEY_CONTACT_MOBILE);
        ((TextView) findViewById(R.id.invitation_name)).setText(getIntent().getStringExtra(IntentConstants.INTENT_KEY_CONTACT_NAME));
        ((TextView) findViewById(R.id.invitation_mobile)).setText(mobile);
        findViewById(R.id.invitation_send).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.invitation_send) {
            // ACTION_SENDTO with an smsto URI is handled only by messaging apps; sms_body fills in
            // the text, and the user still has to send it.
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
            sms.putExtra("sms_body", IntentConstants.SHARE_INVITE_TEXT);
            startActivity(sms);
        }
    }
}
