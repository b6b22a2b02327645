/*
 * Lets the user switch the group's privacy between three states, public (0), half-public (-1) and
 * private (1), and reports a change back to the caller. The current state and group id come from
 * the intent, and applyState highlights the matching row and disables it. Tapping another row
 * sends an edit request. On success the new state is stored in the field, written into the cached
 * Group, redrawn, and returned under the "private" extra with RESULT_OK. The requesting flag stays
 * false while a request is in flight, so taps are ignored until it answers.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;

public class GroupPrivateSettingActivity extends ToolbarActivity{

  public static final int PRIVATE_OK_STATE = 1;
  public static final int PUBLIC_HALF_OK_STATE = -1;
  public static final int PUBLIC_OK_STATE = 0;
  private ArrayList<CommonEntity> selectedEntities;
  /**
   * Confirmed state. It starts from the intent and changes only after a successful edit request.
   */
  private int isPrivate;
  private String groupId;
  private int pendingState;

  private TextView publicNameText,publicDescText;
  private TextView halfNameText,halfDescText;
  private TextView privateNameText,privateDescText;
  private ImageView privateOkIcon,publicOkIcon,halfOkIcon;
  private LinearLayout privateLayout,publicLayout,halfLayout;
  /**
   * True when no edit request is pending. setPrivacy clears it, and both callbacks set it back.
   */
  private boolean requesting = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_private_setting);
    setTitle("群隐私");
    updateVirtualKeyHeight();
  }

  private void updateVirtualKeyHeight() {
    publicNameText=findViewById(R.id.tv_public_name);
    publicDescText=findViewById(R.id.tv_public_description);
    halfNameText=findViewById(R.id.tv_public_half_name);
    halfDescText=findViewById(R.id.tv_public_half_description);
    privateNameText=findViewById(R.id.tv_private_name);
    privateDescText=findViewById(R.id.tv_private_description);

    privateOkIcon=findViewById(R.id.iv_private_ok);
    publicOkIcon=findViewById(R.id.iv_public_ok);
    halfOkIcon=findViewById(R.id.iv_public_half_ok);
    privateLayout=findViewById(R.id.ll_private_group);
    publicLayout=findViewById(R.id.ll_public_group);
    halfLayout=findViewById(R.id.ll_public_half_group);

    privateLayout.setOnClickListener(this);
    publicLayout.setOnClickListener(this);
    halfLayout.setOnClickListener(this);

    selectedEntities = getIntent().getParcelableArrayListExtra("selected");
    // A missing extra gives -2, which matches none of the states. No row is then marked, and no
    // tap passes the checks in onViewClick.
    isPrivate=getIntent().getIntExtra("isPrivate",-2);
    groupId=getIntent().getStringExtra("groupId");

    applyState(isPrivate);
  }

  @Override
  protected void onViewClick(View view) {
    super.onViewClick(view);
    switch (view.getId()){
      case R.id.ll_public_half_group:
        pendingState = PUBLIC_HALF_OK_STATE;
        // A request is sent only when the current state differs from the tapped one. For example,
        // with isPrivate 0 a tap on the half row sends -1, and a second tap before the reply is
        // dropped because requesting is false.
        if ((isPrivate == PUBLIC_OK_STATE||isPrivate==PRIVATE_OK_STATE)&&requesting) {
          setPrivacy(pendingState);
        }
        break;
      case R.id.ll_private_group:
        pendingState = PRIVATE_OK_STATE;
        if ((isPrivate == PUBLIC_OK_STATE||isPrivate==PUBLIC_HALF_OK_STATE)&&requesting) {
          setPrivacy(pendingState);
        }
        break;
      case R.id.ll_public_group:
        pendingState = PUBLIC_OK_STATE;
       if ((isPrivate ==PRIVATE_OK_STATE||isPrivate==PUBLIC_HALF_OK_STATE)&&requesting) {
          setPrivacy(pendingState);
        }
        break;
    }
  }

  /**
   * On failure the state and the rows stay unchanged and the exception message is shown as a
   * toast.
   */
  private void setPrivacy(final int state) {
    requesting = false;
    BusinessRequest request = ApiRequests.editGroupRequest(groupId, state);
    request.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, Object responseData) {
        super.onSuccess(request, responseData);
        requesting = true;
        // isPrivate is set before saveLocalPrivacy runs, because that method reads the field
        // rather than its argument.
        isPrivate = state;
        saveLocalPrivacy(isPrivate);
        applyState(state);
        Intent data = new Intent();
        data.putExtra("private", state);
        setResult(RESULT_OK, data);
      }

      @Override
      public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object responseData) {
        super.onFailure(request, exception, responseData);
        requesting = true;
        toast(exception.getMessage());
      }
    });
    request.execute();
  }
  /**
   * Updates the cached group only when ContactManager still holds it.
   */
  private synchronized void saveLocalPrivacy(int state) {
    Group group = ContactManager.getInstance().getGroup(groupId);
    if (group != null) {
      group.setIsPrivate(isPrivate);
      ContactManager.getInstance().cacheGroup(group);
    }
  }
  /**
   * Each case sets all three rows, so exactly one row is checked. Any other value leaves the rows
   * as they are.
   */
  private void applyState(int pendingState) {
    switch (pendingState) {
      case PUBLIC_HALF_OK_STATE:
        setPublicItemStyle(false);
        setPrivateItemStyle(false);
        setHalfItemStyle(true);
        break;
      case PRIVATE_OK_STATE:
        setPrivateItemStyle(true);
        setPublicItemStyle(false);
        setHalfItemStyle(false);
        break;
      case PUBLIC_OK_STATE:
        setPublicItemStyle(true);
        setPrivateItemStyle(false);
        setHalfItemStyle(false);
        break;
      default:
        break;
    }
  }

  /**
   * A checked row is disabled so it cannot be tapped again, and both its texts use colour w5. An
   * unchecked row uses w1 for the name and w3 for the description.
   */
  private void setPublicItemStyle(boolean checked) {
    publicLayout.setEnabled(!checked);
    publicOkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
    publicNameText.setTextColor(checked ? getResources().getColor(R.color.w5) : getResources().getColor(R.color.w1));
    publicDescText.setTextColor(checked ? getResources().getColor(R.color.w5) : getResources().getColor(R.color.w3));
  }

  private void setPrivateItemStyle(boolean checked) {
    privateLayout.setEnabled(!checked);
    privateOkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
    privateNameText.setTextColor(checked ? getResources().getColor(R.color.w5) : getResources().getColor(R.color.w1));
    privateDescText.setTextColor(checked ? getResources().getColor(R.color.w5) : getResources().getColor(R.color.w3));
  }

  private void setHalfItemStyle(boolean checked) {
    halfLayout.setEnabled(!checked);
    halfOkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
    halfNameText.setTextColor(checked ? getResources().getColor(R.color.w5) : getResources().getColor(R.color.w1));
    halfDescText.setTextColor(checked ? getResources().getColor(R.color.w5) : getResources().getColor(R.color.w3));
  }

}
