/*
 * Shows a daily-bonus expression and lets the user close it, send it to one friend or share it.
 * The expression can arrive before or after the view exists, so updateExpression and onCreateView
 * both call loadExpressionImage. That method loads the image only once both the ImageView and the
 * expression are set. Sending goes through ContactPicker, a RongIM private message and then
 * ChatLauncher; sharing builds a link and hands it to ShareDialog.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.app.Application;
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

public class DailyBonusDialog extends BaseDialog {

    /**
     * Set in onCreateView and null until then.
     */
    private ImageView expressImage;
    /**
     * Set only through updateExpression; the ok and flaunt buttons both read it.
     */
    private ExpressionEntity expression;

    public DailyBonusDialog()
    {
        super(R.layout.dialog_daily_bonus, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        expressImage = (ImageView) view.findViewById(R.id.img_express);

        view.findViewById(R.id.img_close).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_flaunt).setOnClickListener(this);

        loadExpressionImage();

        return view;
    }

    /**
     * A null argument is ignored, so an expression already stored is not cleared. A non-null one
     * is shown at once if the view exists, and it also triggers
     * ExpressionManager.requestExpressionList.
     */
    public void updateExpression(ExpressionEntity expression) {
        if (expression != null) {
            this.expression = expression;
            loadExpressionImage();

            ExpressionManager.getInstance().requestExpressionList();
        }
    }

    private void loadExpressionImage() {
        if (expressImage != null && expression != null) {
            com.bumptech.glide.Glide.with(Application.getInstance())
                    .load(BusinessRequest.resolveImageUrl(expression.getExpressionImg()))
                    .into(expressImage);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are dropped. Each button closes the dialog first; ok then opens the
        // friend picker, and flaunt then opens the share sheet.
        if (!BaseToolbarActivity.isFastMultiClick(v)) {
            switch (v.getId()) {
                case R.id.img_close:
                    close();
                    break;
                case R.id.btn_ok:
                    close();
                    sendExpressionToContact();
                    break;
                case R.id.btn_flaunt:
                    close();

                    // The resolved image url becomes the url parameter of the share_emoji page
                    // under the msvr scheme, and the result is passed through
                    // BusinessRequest.resolveUrl.
                    String imgUrl = BusinessRequest.resolveImageUrl(expression.getExpressionUrl());
                    String url = "msvr://"+"/surfaceh5/share_emoji.html?" + "url=" + imgUrl;
                    String newUrl = BusinessRequest.resolveUrl(url);
                    String title = "他们让我送给最好的朋友";
                    String msg = "你是我的好朋友";

                    ShareContentEntity shareEntity = new ShareContentEntity();
                    shareEntity.setTitle(title);
                    shareEntity.setMsg(msg);
                    shareEntity.setLink(newUrl);
                    // The preview image is derived from the package url: one ending in /pack.zip
                    // becomes /pack/icon.png. Every ".zip" in the url is replaced.
                    shareEntity.setImg(imgUrl.replace(".zip", "/icon.png"));
                    new ShareDialog(shareEntity,5).show();

                    break;
            }
        }
    }

    /**
     * Only the first selected contact receives the message, sent as a private-conversation
     * MagicExpressionMessage. On success the callback result is cast to Integer and a private chat
     * with that contact opens. On error a toast is shown and no chat opens.
     */
    private void sendExpressionToContact() {
        ContactPicker.openFriendSelector(null, new ContactPicker.SelectionCallback() {
            @Override
            public boolean onConfirm(@Nullable String action, @NonNull ArrayList<CommonEntity> contacts) {
                Message message = MessageUtils.createOutgoingMessage(contacts.get(0)
                        .getId(), Conversation.ConversationType.PRIVATE, MagicExpressionMessage.obtain(expression));
                ImManager.getInstance().sendMessage(message, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        startChatAfterSend((Integer) result);
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        ToastHelper.showToast(R.string.chat_card_send_fail);
                    }

                    public void startChatAfterSend(Integer messageId){
                        ChatLauncher.startPrivateChat(contacts.get(0).getId(), contacts.get(0).getName());
                    }
                });
                return true;
            }

            // Cancelling the picker does nothing more, because the dialog was already closed.
            @Override
            public void onCancelled(@Nullable String action) {

            }
        });
    }
}
