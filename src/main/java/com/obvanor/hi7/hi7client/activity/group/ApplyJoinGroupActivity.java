/*
 * Lets the user send a reason for joining a group. The group id comes from the launching intent's
 * "groupId" extra, so the activity needs extras to start. A watcher updates a character counter as
 * the text changes. The apply button trims the reason, refuses an empty one with a toast, and
 * otherwise sends it through ContactManager.setGroupMemberNote. Only a true result shows a
 * confirmation toast and closes the screen, while a false or failed result leaves the screen open
 * with no message.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

/**
 * 申请加入群组页面
 */
public class ApplyJoinGroupActivity extends ToolbarActivity {

   private EditText reasonInput;
   private TextView countText;
   private Button applyButton;
   private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_join_group);
        groupId = getIntent().getExtras().getString("groupId");
        updateVirtualKeyHeight();

    }

    /**
     * Sets the title, binds the three views and wires the button and the text watcher; it must run
     * after setContentView, since the lookups resolve against that layout.
     */
    private void updateVirtualKeyHeight() {

        setTitle(R.string.group_001);

        reasonInput = (EditText) this.findViewById(R.id.et_group_apply_reason);
        countText = (TextView) this.findViewById(R.id.tv_group_current_text_count);
        applyButton = (Button) this.findViewById(R.id.bt_group_apply);

        applyButton.setOnClickListener(this);
        reasonInput.addTextChangedListener(new CountTextWatcher());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_group_apply:
                // The trimmed text is both checked and sent, so surrounding spaces never reach the
                // server.
                String reason = reasonInput.getText().toString().trim();
                if(TextUtils.isEmpty(reason)){
                    toast(getString(R.string.group_007));
                    return ;
                }
                ContactManager.getInstance().setGroupMemberNote(groupId, reason, new DataCallback() {
                    @Override
                    public void onFailure(@Nullable Object data) {
                        // Failures are passed to handleFailure, which ignores them, so the user
                        // stays on the screen with no feedback.
                        handleFailure((Exception) data);
                    }

                    @Override
                    public void onSuccess(@Nullable Object data) {
                        handleSuccess((Boolean)data);
                    }

                    public void handleSuccess(@Nullable Boolean result){
                        // A null or false result leaves the screen open without a toast.
                        if(result == null || !result){
                            return;
                        }
                        ToastHelper.showToast(R.string.group_014);
                        finish();
                    }

                    public void handleFailure(@Nullable Exception e){
                        //do nothing
                    }
                });
                break;
        }
    }

    class CountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the raw length, whitespace included, even though the submitted reason is
            // trimmed.
            countText.setText(getString(R.string.group_006,s.length()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
