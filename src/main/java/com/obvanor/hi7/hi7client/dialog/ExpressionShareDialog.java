/*
 * Shows one expression image and offers two actions: send it to a friend over IM, or share it
 * through a share link. setExpression stores the expression, loads its image if the view is ready,
 * and asks ExpressionManager to refresh its expression list. onCreateView binds the three buttons
 * to onClick and loads the image again, so setExpression can be called before or after the view is
 * created. Both actions close the dialog first and then start the send or share flow.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;
import com.obvanor.hi7.hi7client.widget.ShareDialog;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;

public class ExpressionShareDialog extends BaseDialog {
    private ExpressionEntity expression;
    private ImageView expressionView;

    public ExpressionShareDialog() {
        super(R.layout.dialog_joker_bonus, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        expressionView = (ImageView) view.findViewById(R.id.img_express);
        view.findViewById(R.id.img_close).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_flaunt).setOnClickListener(this);
        loadImage();
        return view;
    }

    /**
     * A null expression is ignored, so the previous one and its image stay.
     */
    public void setExpression(ExpressionEntity expression) {
        if (expression != null) {
            this.expression = expression;
            loadImage();
            ExpressionManager.getInstance().requestExpressionList();
        }
    }

    private void loadImage() {
        // Either value may be missing: the image view is null before onCreateView, and the
        // expression is null before setExpression. Whichever call comes second does the load.
        if (expressionView != null && expression != null) {
            Glide.with(getContext()).load(BusinessRequest.resolveImageUrl(expression.getExpressionImg())).into(expressionView);
        }
    }

    @Override
    public void onClick(View v) {
        if (BaseToolbarActivity.isFastMultiClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_close:
                close();
                break;
            case R.id.btn_ok:
                close();
                // The friend selector opens after close, so it does not depend on this dialog
                // staying open.
                sendToFriend();
                break;
            case R.id.btn_flaunt:
                close();
                // The expression URL is resolved once and reused for both the share link query and
                // the preview image.
                String expressionUrl = BusinessRequest.resolveImageUrl(expression.getExpressionUrl());
                String shareUrl = BusinessRequest.resolveUrl("msvr://" + "/surfaceh5/share_emoji.html?"
                        + "url=" + expressionUrl);
                ShareContentEntity shareContentEntity = new ShareContentEntity();
                shareContentEntity.setTitle("他们让我送给最好的朋友");
                shareContentEntity.setMsg("你是我的好朋友");
                shareContentEntity.setLink(shareUrl);
                // The preview image is derived from the package URL, e.g. .../pack.zip becomes
                // .../pack/icon.png.
                shareContentEntity.setImg(expressionUrl.replace(".zip", "/icon.png"));
                new ShareDialog(shareContentEntity, 1).show();
                break;
            default:
                break;
        }
    }

    private void sendToFriend() {
        // Opens the friend selector with a null tag; its callback receives the chosen contacts.
        ContactPicker.openFriendSelector(null, new ContactPicker.SelectionCallback() {

            @Override
            public boolean onConfirm(@Nullable String tag, @NonNull final ArrayList<CommonEntity> selected) {
                // Only the first selected contact receives the message, even when several are
                // picked.
                Message message = MessageUtils.createOutgoingMessage(selected.get(0).getId(),
                        Conversation.ConversationType.PRIVATE,
                        MagicExpressionMessage.obtain(expression));
                ImManager.getInstance().sendMessage(message, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        // On success the private chat with that contact opens; on error a toast is
                        // shown and no chat opens.
                        onSent(integer);
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        ToastHelper.showToast(R.string.chat_card_send_fail);
                    }

                    public void onSent(Integer integer) {
                        ChatLauncher.startPrivateChat(selected.get(0).getId(), selected.get(0).getName());
                    }
                });
                return true;
            }

            @Override
            public void onCancelled(@Nullable String tag) {
            }
        });
    }

}
