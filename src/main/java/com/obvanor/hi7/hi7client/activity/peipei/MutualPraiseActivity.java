/*
 * Shows the match screen after two users liked each other, with their avatar beside the current
 * account's own match photo. The other user's id, avatar and nickname arrive as the "id", "url"
 * and "nickName" intent extras, and the own photo comes from the account's PeipeiInfo. The chat
 * button opens a private chat with that id and nickname, and both buttons close the screen.
 */
package com.obvanor.hi7.hi7client.activity.peipei;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;

public class MutualPraiseActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * 配配头像1
     */
    private CircleImageView headOne;
    /**
     * 配配头像2
     */
    private CircleImageView headTwo;
    /**
     * 聊天
     */
    private Button chatButton;
    /**
     * 继续配配
     */
    private Button continueButton;

    /**
     * 配配头像
     */
    private String avatarUrl;
    /**
     * 配配id
     */
    private String userId;
    /**
     * 昵称
     */
    private String nickName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutual_praise);
        showToolbar(false);
        initViews();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The background is set in onPostCreate, after the base class has built its container; a
        // null container is skipped.
        View view = getContainerView();
        if (null != view) {
            view.setBackgroundResource(R.color.matching);
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        userId = getIntent().getStringExtra("id");
        avatarUrl = getIntent().getStringExtra("url");
        nickName = getIntent().getStringExtra("nickName");
        headOne = (CircleImageView) findViewById(R.id.civ_mutualpraise_headone);
        headTwo = (CircleImageView) findViewById(R.id.civ_mutualpraise_headtwo);
        chatButton = (Button) findViewById(R.id.bt_mutual_praise_chat);
        chatButton.setOnClickListener(this);
        continueButton = (Button) findViewById(R.id.bt_mutual_praise_continue);
        continueButton.setOnClickListener(this);
        UserInfo2.PeipeiInfo peipeiInfo = SessionManager.getInstance().getAccount().getPeipeiInfo();
        // Both avatars load only when the extra URL, the account's PeipeiInfo and its photo are
        // all present; if any is missing, neither image is loaded.
        if (avatarUrl != null && peipeiInfo != null && peipeiInfo.getPhoto() != null) {
            Glide.with(Application.getInstance())
                    .load(BusinessRequest.resolveImageUrl(avatarUrl))
                    .into(headOne);
            Glide.with(Application.getInstance())
                    .load(BusinessRequest.resolveImageUrl(peipeiInfo.getPhoto()))
                    .into(headTwo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_mutual_praise_chat:
                // userId and nickName are passed exactly as read from the intent, including null
                // when an extra was not supplied.
                ChatLauncher.startPrivateChat(userId, nickName);
                finish();
                break;
            case R.id.bt_mutual_praise_continue:
                finish();
                break;
            default:
                break;
        }
    }
}
