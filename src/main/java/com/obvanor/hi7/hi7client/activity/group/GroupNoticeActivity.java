/*
 * Lets the user edit a group notice with a 50-character counter and returns the text to the
 * caller. The notice comes in and goes out under the "notice" extra. A click handled here sets
 * RESULT_OK with the current text, while the left toolbar button asks for confirmation first and
 * leaves without a result.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.hi7.foundation.widget.AlertDialog;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

public class GroupNoticeActivity extends ToolbarActivity implements TextWatcher{

  private EditText noticeEdit;
  private TextView countText;
  private String notice;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_notic);
    findViewById(R.id.btn_anonymous_notice_ok).setOnClickListener(this);
    setTitle("群公告");
    notice=getIntent().getStringExtra("notice");
    updateVirtualKeyHeight();
  }

  private void updateVirtualKeyHeight() {
    countText=findViewById(R.id.tv_anonymousgroup_count);
    noticeEdit=findViewById(R.id.et_anonymousgroup_notice);

    // The field and counter are filled before the watcher is attached, so this setText does not
    // trigger afterTextChanged.
    if (!TextUtils.isEmpty(notice)){
      noticeEdit.setText(notice);
      countText.setText(notice.length()+"/50");
    }else {
      countText.setText("0/50");
    }
    noticeEdit.addTextChangedListener(this);
  }

  /**
   * The OK button is the only view registered in this class. Any view that reaches this handler
   * returns the whole current text, whatever its length.
   */
  @Override
  protected void onViewClick(View v) {
    super.onViewClick(v);
    Intent data = new Intent();
    data.putExtra("notice", noticeEdit.getText().toString());
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Above 50 characters the counter keeps its last value and a toast appears on every further
    // change. The text itself is not cut, so typing a 51st character leaves "50/50" showing.
    if (s.length()<=50){
      countText.setText(s.length()+"/50");
    }else {
      toast("输入已达上限");
    }
  }

  @Override
  protected boolean onNavigationLeftButtonClick() {
    showExitDialog();
    return false;
  }

  public void showExitDialog() {
    AlertDialog exitDialog = AlertDialogFactory.dialogWithCancelAndOk(R.string.tip, R.string.edit_information_037);
    exitDialog.setButtons(R.string.edit_information_038, R.string.edit_information_039);
    exitDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
      @Override
      public void onButtonClick(BaseDialog dialog, int index) {
        // Only index -2 finishes the activity. It then ends with no result set, so the caller sees
        // RESULT_CANCELED.
        if (index == -2) {
          finish();
        }
      }
    });
    exitDialog.show();
  }
}
