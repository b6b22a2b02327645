/*
 * Shows the body of a friend's profile page from the UserInfo and topic list the host activity
 * puts in its arguments: phone, area, mood, source and a topic section. Taps on the remarks row,
 * phone row and chat button open the remarks editor, place a call or open a private chat. The host
 * forwards its toolbar right button to onRightClick, which opens an action sheet whose choice
 * comes back in onActionSelected. Sharing runs contact picker, then showConfirmDialog, then
 * sendCards; deleting runs a confirm dialog, then blockUser, then finishActivity.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.utils.PhoneNumberUtils;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.ContactSyncManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.dialog.BusinessCardDialog;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.CardMessage;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoFragment extends Fragment implements
        View.OnClickListener,
        ActionSheet.OnActionSelectedListener,
        UserInformationActivity.NavigationRightClickListener {
    /**
     * Has the value 1, the same as UserInformationActivity.REQUEST_CODE_REMARKS_MODIFY, which is
     * the code that activity's onActivityResult checks before re-reading the cached user.
     */
    private static final int REQUEST_CODE_REMARKS = 1;

    public static final String CLASS_NAME = FriendInfoFragment.class.getName();

    private LinearLayout phoneLayout;
    private TextView remarksView;
    private TextView phoneView;
    private TextView areaView;
    private TextView moodView;
    private TextView sourceView;
    private View chatButton;
    /**
     * Read from the arguments in onCreateView; when it is null, onActionSelected does nothing and
     * the click handlers would dereference null.
     */
    private UserInfo userInfo;
    /**
     * Filled only when the friend has a mobile number, with the synced contact list used to decide
     * whether the phone row is shown; otherwise it stays null.
     */
    private List<ContactInfo> contacts;

    /**
     * Created only when the arguments carry a user, so onDestroy must null-check it.
     */
    private UserTopicSection topicView;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any topic load still running, so it does not report back after the fragment is
        // gone.
        if (topicView != null) {
            topicView.cancelRequest();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_information, container, false);

        remarksView = (TextView) view.findViewById(R.id.friend_remarks);
        phoneView = (TextView) view.findViewById(R.id.friend_text_phone);
        areaView = (TextView) view.findViewById(R.id.friend_text_area);
        moodView = (TextView) view.findViewById(R.id.friend_text_mood);
        sourceView = (TextView) view.findViewById(R.id.friend_text_source);
        chatButton = view.findViewById(R.id.friend_chat);
        phoneLayout = (LinearLayout) view.findViewById(R.id.friend_phone);
        phoneLayout.setOnClickListener(this);

        remarksView.setOnClickListener(this);
        chatButton.setOnClickListener(this);

        // Arguments must be set before the fragment is attached;
        // UserInformationActivity.showUserInfo always sets them before committing.
        Bundle extras = getArguments();
        userInfo = extras.getParcelable("intent_key_user_info");
        if (userInfo != null) {
            phoneView.setText(userInfo.getMobileNo());
            areaView.setText(userInfo.getLocationDesc());
            moodView.setText(userInfo.getUserMood());
            sourceView.setText(userInfo.getRequestSourceText());

            // Update topic, shared with StrangerInfoFragment
            String name = TextUtils.isEmpty(userInfo.getRemark())
                    ? userInfo.getNickName() : userInfo.getRemark();
            // The topic section is titled with the remark when one is set and the nickname
            // otherwise, the same precedence the activity uses for its name header.
            topicView = new UserTopicSection(
                    view.findViewById(R.id.user_info_topic),
                    userInfo.getUserId(),
                    name,
                    userInfo.getHeadImg());

            // The key is absent when the activity had no topic list, and loadTopics then receives
            // null; on first display the activity passes "[]".
            topicView.loadTopics(extras.getString(UserInformationActivity.BUNDLE_KEY_TOPIC_LIST));

            // Each contact's number is compared with the friend's number. The phone row is made
            // visible if any one matches; otherwise it keeps the visibility the layout gives it.
            if (!TextUtils.isEmpty(userInfo.getMobileNo())) {
                contacts = ContactSyncManager.getInstance().getContacts();
                for (int i = 0; i < contacts.size(); i++) {
                    if (userInfo.getMobileNo().equals(contacts.get(i).getContactMobileNo())) {
                        phoneLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Returns early on a repeated tap, so one double tap cannot start two screens or two
        // calls.
        boolean isFastClick = BaseToolbarActivity.isFastMultiClick(v);
        if (isFastClick) {
            return;
        }

        Intent intent = null;
        switch (v.getId()) {
            case R.id.friend_remarks:
                // The remarks screen receives the user id and the current remark, so it can show
                // the existing text for editing.
                intent = new Intent();
                intent.putExtra("intent_key_user_id", userInfo.getUserId());
                intent.putExtra("intent_key_user_remark", userInfo.getRemark());
                ActivityManager.getActivityManager().startWithActionForResult(
                        ".activity.information.Remarks", intent, REQUEST_CODE_REMARKS);
                break;

            case R.id.friend_phone:
                PhoneNumberUtils.callPhone(userInfo.getMobileNo());
                break;

            case R.id.friend_chat:
                ChatLauncher.startPrivateChat(userInfo.getUserId(), userInfo.getNickName());
                break;
        }
    }

    @Override
    public void onActionSelected(ActionSheet sheet, int index, @Nullable Object extra) {
        // The indices follow the order of addAction in onRightClick: 0 share, 1 report, 2 delete.
        // The value -1 and a missing user both do nothing.
        if (index != -1 && userInfo != null) {
            Intent intent = new Intent();
            switch (index) {
                case 0: // share userInfo
                    // When the picker confirms, the selected entities go to showConfirmDialog;
                    // cancelling the picker does nothing.
                    ContactPicker.openObjectSelector(null,
                            new ContactPicker.SelectionCallback() {
                                @Override
                                public boolean onConfirm(@Nullable String key, @NonNull ArrayList<CommonEntity> result) {
                                    showConfirmDialog(result);
                                    return false;
                                }

                                @Override
                                public void onCancelled(@Nullable String key) {
                                }
                            });
                    break;

                case 1: // report
                    intent.putExtra("intent_key_user_id", userInfo.getUserId());
                    ActivityManager.getActivityManager().startWithAction(".activity.information.Report", intent);
                    break;

                case 2: { // delete
                    // Copied into a final local so the dialog callback can use the id even if
                    // userInfo changes later.
                    final String userId = userInfo.getUserId();
                    AlertDialogFactory
                            .dialogWithCancelAndOk(R.string.warning, R.string.information_008)
                            .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(BaseDialog dialog, int buttonId) {
                                    switch (buttonId) {
                                        // Only button id -2 blocks the user; every other button
                                        // just closes the dialog with no action.
                                        case -2:
                                            // A successful block closes the host page through
                                            // finishActivity. A failure leaves the page open and
                                            // shows nothing.
                                            ContactManager.getInstance().blockUser(userId,
                                                    new DataCallback() {
                                                        @Override
                                                        public void onFailure(Object errorCode) {
                                                            handleFailure((Exception) errorCode);
                                                        }

                                                        @Override
                                                        public void onSuccess(Object result) {
                                                            handleSuccess((Boolean) result);
                                                        }

                                                        public void handleSuccess(Boolean result) {
                                                            finishActivity();
                                                        }

                                                        public void handleFailure(Exception errorCode) {

                                                        }
                                                    });
                                            break;
                                    }
                                }
                            })
                            .show();
                    break;
                }
            }
        }
    }

    @Override
    public void onRightClick(MenuItem item) {
        // The order of these three actions fixes the indices that onActionSelected switches on.
        new ActionSheet()
                .addAction(R.string.information_002)
                .addAction(R.string.report)
                .addAction(R.string.delete)
                .setListener(this)
                .canCancel(true)
                .show();
    }

    /**
     * Shows this friend's card together with the chosen recipients; only button -2 goes on to
     * sendCards.
     */
    private void showConfirmDialog(final ArrayList<CommonEntity> contacts) {
        BusinessCardDialog dialog = new BusinessCardDialog();
        dialog.setEntity(userInfo);
        dialog.setContacts(contacts);
        dialog.configureButtons()
                .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int buttonId) {
                        switch (buttonId) {
                            case -2:
                                sendCards(contacts);
                                break;
                            default:
                                break;

                        }
                    }
                });
        dialog.show();

    }

    /**
     * Sends this friend's card to each selected entity. UserInfo entities get a PRIVATE
     * conversation; every other type gets a GROUP conversation.
     */
    private void sendCards(final ArrayList<CommonEntity> entities) {
        for (int i = 0; i < entities.size(); i++) {
            Message message;
            if (entities.get(i).equalType(UserInfo.class)) {
                message = MessageUtils.createOutgoingMessage(entities.get(i).getId(), Conversation.ConversationType.PRIVATE, CardMessage.obtain(userInfo, "0"));
            } else {
                message = MessageUtils.createOutgoingMessage(entities.get(i).getId(), Conversation.ConversationType.GROUP, CardMessage.obtain(userInfo, "0"));
            }

            // Only the last entity gets a callback; earlier sends pass null. For recipients [A, B,
            // C], only C's success opens a chat, and that chat is with C.
            RongIMClient.SendMessageCallback callback = null;
            final int index = i;
            if (i == entities.size() - 1) {
                callback = new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer o) {
                        openChat(o);
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        ToastHelper.showToast(R.string.chat_card_send_fail);
                    }

                    public void openChat(Integer message) {
                        if (entities.get(index).equalType(UserInfo.class)) {
                            // The index was captured as the last position, so the chat opens with
                            // the final recipient, private or group to match its type.
                            ChatLauncher.startPrivateChat(entities.get(index).getId(), entities.get(index).getName());
                        } else {
                            ChatLauncher.startGroupChat(entities.get(index).getId(), entities.get(index).getName());
                        }

                    }
                };
            }

            ImManager.getInstance().sendMessage(message, callback);

        }
        // Runs right after every send is queued, before any callback fires; with an empty list no
        // message is sent but the picker is still notified.
        ContactPicker.notifyFinished();
    }

    /**
     * Finishes the host only while the fragment is still attached and not being removed, and the
     * activity is neither finishing nor destroyed, because the block result can arrive after any
     * of these has changed.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (isRemoving() == false
                && activity != null
                && getContext() != null
                && activity.isFinishing() == false
                && activity.isDestroyed() == false) {
            activity.finish();
        }
    }
}
