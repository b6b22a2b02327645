/*
 * Lets the user change the remark shown for another user. The user id and current remark arrive as
 * intent extras, and the current remark is prefilled. The finish button sends the field text
 * through ContactManager. On success it toasts, sets RESULT_OK and closes, so the caller can tell
 * a change was made.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;

/**
 * 更改备注界面
 */
public class RemarksActivity extends ToolbarActivity {
    private EditText nicknameEdit;
    private String remark;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks);
        updateVirtualKeyHeight();
    }

    private void updateVirtualKeyHeight(){
        setNavigationLeftButtonVisible(true);
        setTitle(R.string.remarks_title);
        setNavigationRightButtonVisible(true);
        setNavigationRightButtonTitle(R.string.finish);
        nicknameEdit = (EditText) findViewById(R.id.remarks_nickname);
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("intent_key_user_id");
            remark = getIntent().getStringExtra("intent_key_user_remark");
            // Prefills only a non-empty remark and selects all of it, so typing replaces the old
            // text.
            if (!TextUtils.isEmpty(remark)) {
                nicknameEdit.setText(remark);
                nicknameEdit.selectAll();
            }
        }
    }


    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        // Appending "" turns the Editable into a String. An empty field sends an empty string.
        final String newRemark = nicknameEdit.getText() + "";
        ContactManager.getInstance().addFriendWithMessage(userId, newRemark, new DataCallback<String, Exception>() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(String s) {
                toast("修改成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
