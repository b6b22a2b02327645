/*
 * Builds a full-width share sheet at the bottom of the top activity and routes each tap to
 * sharing, analytics or forum actions. shareMode picks the layout: mode 4 inflates the forum
 * layout with three extra rows, and any other mode uses the plain layout. The five platform icons
 * hand a platform code and the content to ShareHelper. The forum rows use forumEntity, userId,
 * subject and pageIndex, which only the longer constructor sets. Whatever was tapped, onClick ends
 * by dismissing the sheet.
 */
package com.obvanor.hi7.hi7client.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.ForumActionHelper;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.share.ShareHelper;
import com.obvanor.hi7.hi7client.share.ShareResultToaster;

public class ShareDialog implements View.OnClickListener {
    private Button cancelButton;
    private ImageView circleFriendsIcon;
    private ImageView spaceIcon;
    private ImageView blogIcon;
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private Dialog dialog;
    private View contentView;

    private String userId;
    private ForumTopic forumEntity;
    private String subject;
    private RelativeLayout replaceLayout;
    private RelativeLayout haiqiLayout;
    private RelativeLayout allHaiqiLayout;
    private ImageView replaceIcon;
    private TextView replaceText;
    private boolean reportable;
    /**
     * Stays -1 when the short constructor is used.
     */
    private int pageIndex = -1;

    /**
     * Field initializer, so the activity on top when this object is constructed is the one used by
     * show() and the contacts share, even if show() runs later.
     */
    Activity topActivity = ActivityManager.getActivityManager().getTopActivity();
    private ShareContentEntity content;
    private int shareMode;

    /**
     * Leaves forumEntity, userId and subject null and reportable false; the forum rows that read
     * them are only wired in mode 4.
     */
    public ShareDialog(ShareContentEntity content, int shareMode) {
        this.content = content;
        this.shareMode = shareMode;
    }

    public void show() {
        dialog = new Dialog(topActivity, R.style.share_dialog);
        // Share mode 4 shows the forum details layout with extra actions
        if (shareMode == 4) {
            contentView = LayoutInflater.from(topActivity).inflate(R.layout.dialog_share_forum_details, null);
            allHaiqiLayout = (RelativeLayout) contentView.findViewById(R.id.rl_share_all_haiqi);
            haiqiLayout = (RelativeLayout) contentView.findViewById(R.id.rl_share_haiqi);
            replaceLayout = (RelativeLayout) contentView.findViewById(R.id.rl_share_replace);
            replaceIcon = (ImageView) contentView.findViewById(R.id.iv_forum_rl_replace);
            replaceText = (TextView) contentView.findViewById(R.id.tv_forum_replace);
            replaceLayout.setOnClickListener(this);
            haiqiLayout.setOnClickListener(this);
            allHaiqiLayout.setOnClickListener(this);
            // When not reportable, the third row is relabelled as report; onClick gives that row a
            // confirm-then-share path if reportable and a report page otherwise.
            if (!reportable) {
                replaceIcon.setImageResource(R.drawable.forum_report);
                replaceText.setText("举报");
            }
        } else {
            contentView = LayoutInflater.from(topActivity).inflate(R.layout.dialog_share_expression, null);
        }

        // These lookups run on whichever layout was inflated, so both layouts must contain all
        // five icon ids and the cancel button.
        wechatIcon = (ImageView) contentView.findViewById(R.id.ic_share_wechat);
        wechatIcon.setOnClickListener(this);

        qqIcon = (ImageView) contentView.findViewById(R.id.ic_share_qq);
        qqIcon.setOnClickListener(this);

        circleFriendsIcon = (ImageView) contentView.findViewById(R.id.ic_share_circle_friends);
        circleFriendsIcon.setOnClickListener(this);

        spaceIcon = (ImageView) contentView.findViewById(R.id.ic_share_space);
        spaceIcon.setOnClickListener(this);

        blogIcon = (ImageView) contentView.findViewById(R.id.ic_share_blog);
        blogIcon.setOnClickListener(this);

        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        dialog.setContentView(contentView);

        // Window configurations
        Window window = dialog.getWindow();
        // Bottom gravity plus the MATCH_PARENT width set next make the dialog a full-width sheet
        // pinned to the bottom edge.
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_share_qq:
                // Every platform branch logs an analytics event under the same category before
                // calling ShareHelper.
                AnalyticsManager.getInstance().onEvent("社区流程", "分享到qq");
                // The first argument differs for each icon, while the second argument is 5 for
                // every platform.
                ShareHelper.getInstance().share(1, 5, content, new ShareResultToaster());
                break;
            case R.id.ic_share_wechat:
                AnalyticsManager.getInstance().onEvent("社区流程", "分享到微信");
                ShareHelper.getInstance().share(3, 5, content, new ShareResultToaster());
                break;
            case R.id.ic_share_circle_friends:
                AnalyticsManager.getInstance().onEvent("社区流程", "分享到朋友圈");
                ShareHelper.getInstance().share(4, 5, content, new ShareResultToaster());
                break;
            case R.id.ic_share_space:
                AnalyticsManager.getInstance().onEvent("社区流程", "分享到qq空间");
                ShareHelper.getInstance().share(2, 5, content, new ShareResultToaster());
                break;
            case R.id.ic_share_blog:
                AnalyticsManager.getInstance().onEvent("社区流程", "分享到微博");
                ShareHelper.getInstance().share(5, 5, content, new ShareResultToaster());
                break;
            case R.id.rl_share_all_haiqi:
                ToastHelper.showToast("一键分享");
                ForumActionHelper.sharePost(forumEntity);
                break;
            case R.id.rl_share_haiqi:
                ShareHelper.getInstance().shareToContacts(forumEntity, topActivity);
                break;
            case R.id.rl_share_replace:
                if (reportable) {
                    // Copied into a final local so the confirmation callback, which runs after
                    // this sheet is dismissed, can still use it.
                    final String topicId = forumEntity.getTopicId();
                    AlertDialogFactory.dialogWithNoAndYes(
                        0, R.string.forum_0032
                    ).setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int buttonId) {
                            // Only button id -4 triggers the share; any other button just closes
                            // the confirmation.
                            if (buttonId == -4) {
                                ShareHelper.getInstance().shareToForum(topicId, subject, pageIndex);
                            }
                        }
                    }).show();

                } else {
                    // The report path passes the stored userId under the intent_key_user_id extra
                    // to a page started through WebViewActivityManager.
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_user_id", userId);
                    WebViewActivityManager.getActivityManager().startWithAction(".activity.information.Report", intent);
                }
                break;
            default:
                break;
        }
        // Runs after every branch, including cancel and unknown ids; in the reportable path the
        // confirmation dialog stays open after the sheet closes.
        dialog.dismiss();
    }

    /**
     * Full constructor used for the forum mode, supplying everything the three forum rows read.
     */
    public ShareDialog(ShareContentEntity content,
        ForumTopic forumEntity, int shareMode,
        boolean reportable, String userId, String subject, int pageIndex) {
        this.content = content;
        this.shareMode = shareMode;
        this.reportable = reportable;
        this.userId = userId;
        this.forumEntity = forumEntity;
        this.subject = subject;
        this.pageIndex = pageIndex;
    }

}
