/*
 * Shows the actions for a profile that is already a friend: a chat entry point and a toolbar menu
 * with four actions (remark, share card, report, delete). The profile comes from the hosting
 * CommonInformationActivity when the view is bound and is shared by every handler. Sharing a card
 * runs a chain: the contact picker returns recipients, a confirmation dialog lists them, and then
 * one card message is sent per recipient. Delete and block flows end by closing the host activity
 * through finishIfAlive once the asynchronous call succeeds.
 */
package com.obvanor.hi7.hi7client.activity.information.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.dialog.BusinessCardDialog;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.CardMessage;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;

public class FriendInfoFragment extends Fragment implements View.OnClickListener, ActionSheet.OnActionSelectedListener, CommonInformationActivity.OnNavigationRightListener {
    private LinearLayout chatLayout;
    /**
     * Read once in bindViews and never refreshed, so every action uses the profile the activity
     * held when this view was created; it may be null, which is why the click handlers check it
     * first.
     */
    private UserInfo userInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_info, container, false);
        bindViews(view);

        return view;
    }

    /**
     * The cast requires the host to be a CommonInformationActivity; any other host throws a
     * ClassCastException here.
     */
    private void bindViews(View view) {
        chatLayout = (LinearLayout) view.findViewById(R.id.ll_friend_chat);
        chatLayout.setOnClickListener(this);

        userInfo = ((CommonInformationActivity) getActivity()).getUserInfo();
    }

    /**
     * The order of addAction calls sets the indexes that onActionSelected switches on: 0 remark, 1
     * send card, 2 report, 3 delete.
     */
    @Override
    public void handleRightButtonClick(MenuItem item) {
        new ActionSheet().addAction(R.string.information_001)
                .addAction(R.string.information_002)
                .addAction(R.string.report)
                .addAction(R.string.delete)
                .setListener(this).canCancel(true).show();
    }

    @Override
    public void onActionSelected(ActionSheet actionSheet, int index, @Nullable Object tag) {
        // An index of -1 is treated as no selection and ends the handler at once; without a
        // profile no action can fill its extras.
        if (index == -1 || userInfo == null) return;
        Intent intent = new Intent();
        switch (index) {
            case 0:
                intent.putExtra("intent_key_user_id", userInfo.getUserId());
                intent.putExtra("intent_key_user_remark", userInfo.getRemark());
                // Started for a result with request code 1, passing the current remark so the
                // Remarks screen can show it.
                ActivityManager.getActivityManager().startWithActionForResult(".activity.information.Remarks", intent, 1);
                break;
            case 1:
                // The picker's confirm callback hands the chosen entities to confirmSendCard;
                // cancelling does nothing.
                ContactPicker.openObjectSelector(null, new ContactPicker.SelectionCallback() {
                    @Override
                    public boolean onConfirm(@Nullable String action, @NonNull ArrayList<CommonEntity> entities) {
                        confirmSendCard(entities);
                        return false;
                    }

                    @Override
                    public void onCancelled(@Nullable String action) {

                    }
                });
                break;
            case 2:
                intent.putExtra("intent_key_user_id", userInfo.getUserId());
                ActivityManager.getActivityManager().startWithAction(".activity.information.Report", intent);
                break;
            case 3:
                // The id is copied into a final local so the nested dialog and callback classes
                // can capture it.
                final String uid = userInfo.getUserId();
                AlertDialogFactory.dialogWithCancelAndOk(R.string.warning, R.string.information_008).setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // Only the negative button triggers blockUser, and the activity is
                            // closed only when the call succeeds; a failure is ignored silently.
                            ContactManager.getInstance().blockUser(uid, new DataCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    finishIfAlive();
                                }

                                @Override
                                public void onFailure(Exception e) {
                                }
                            });
                        }
                    }
                }).show();
                break;
        }
    }

    private void confirmSendCard(final ArrayList<CommonEntity> entities) {
        // The dialog shows this profile as the card and the picked entities as recipients; only
        // its negative button goes on to send.
        final BusinessCardDialog dialog = new BusinessCardDialog();
        dialog.setEntity(userInfo);
        dialog.setContacts(entities);
        dialog.configureButtons()
                .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            sendCardToContacts(entities);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Each recipient gets its own outgoing card built from this profile: UserInfo entities get a
     * PRIVATE conversation and all others a GROUP one. For three recipients, indexes 0 and 1 are
     * sent with a null callback, and only index 2 gets a callback. When that last card succeeds,
     * its chat opens; when it fails, a toast appears.
     */
    private void sendCardToContacts(final ArrayList<CommonEntity> entities) {
        for (int i = 0; i < entities.size(); i++) {
            Message message;
            if (entities.get(i).equalType(UserInfo.class)) {
                message = MessageUtils.createOutgoingMessage(entities.get(i).getId(), Conversation.ConversationType.PRIVATE, CardMessage.obtain(userInfo, "0"));
            } else {
                message = MessageUtils.createOutgoingMessage(entities.get(i).getId(), Conversation.ConversationType.GROUP, CardMessage.obtain(userInfo, "0"));
            }

            // Copied into a final local because the anonymous callback cannot capture the changing
            // loop variable.
            final int index = i;
            RongIMClient.SendMessageCallback callback = null;
            // only the last card opens the conversation once it has been sent
            if(i==entities.size()-1){
                callback = new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (entities.get(index).equalType(UserInfo.class)) {
                            ChatLauncher.startPrivateChat(entities.get(index).getId(), entities.get(index).getName());
                        } else {
                            ChatLauncher.startGroupChat(entities.get(index).getId(), entities.get(index).getName());
                        }
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        ToastHelper.showToast(R.string.chat_card_send_fail);
                    }
                };
            }
            ImManager.getInstance().sendMessage(message, callback);

        }
        // Called as soon as the sends are dispatched, not when they complete. With an empty list
        // no message is sent, but this still runs.
        ContactPicker.notifyFinished();
    }

    /**
     * Guards finish() against callbacks that arrive after the fragment is being removed or the
     * activity is gone. Calling finish on a finishing or destroyed activity is thereby avoided.
     */
    private void finishIfAlive() {
        final Activity activity = getActivity();

        if (!isRemoving()) {
            if (activity != null && getContext() != null
                    && !activity.isFinishing()
                    && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_friend_chat:
                if (userInfo == null) break;
                // Opens a private chat titled with the nickname, not the remark.
                ChatLauncher.startPrivateChat(userInfo.getUserId(), userInfo.getNickName());
                break;
        }
    }
}
