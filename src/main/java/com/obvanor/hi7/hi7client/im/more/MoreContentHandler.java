/*
 * Connects the "more" action panel to the chat input bar. It creates a MorePanel lazily as the
 * plugin's view, reacts to each tapped item by its type, and turns the outcome into a call to
 * inputBar.sendContent with a TYPE_ string and a map keyed by the KEY_ constants. Picture, camera,
 * time and bet are sent from the click path or its callbacks. Video recording and topic selection
 * instead launch an activity whose result comes back through onActivityResult under request codes
 * 105 and REQUEST_TOPIC_SELECT. Business cards go through a contact picker and then a confirmation
 * dialog.
 */
package com.obvanor.hi7.hi7client.im.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.MediaRecorderActivity;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.forum.MyTopicCardActivity;
import com.obvanor.hi7.hi7client.activity.im.chat.GroupChatFragment;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.callback.Permissions;
import com.obvanor.hi7.hi7client.callback.PhotoPicker;
import com.obvanor.hi7.hi7client.dialog.BusinessCardDialog;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.im.input.InputPlugin;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 其它功能处理插件
 *
 */
public class MoreContentHandler extends InputPlugin implements MorePanel.OnMoreContentClickListener {
    /**
     * Request code for MyTopicCardActivity. onActivityResult matches on it, so it must differ from
     * 105, the code used for video recording.
     */
    public static final int REQUEST_TOPIC_SELECT =55555;
    private MorePanel panel;
    /**
     * String message types passed to sendContent; they are separate from the integer
     * MorePanel.TYPE_ values that identify panel items.
     */
    public static final String TYPE_IMAGES      = "images";
    public static final String TYPE_VIDEO       = "video";
    public static final String TYPE_CARD        = "card";
    public static final String TYPE_TIME        = "time";
    public static final String TYPE_BET         = "bet";
    public static final String TYPE_TOPIC       = "topic";

    /**
     * 图片列表
     */
    public static final String KEY_IMAGES = "images";

    /**
     * 录制的视频
     */
    public static final String KEY_VIDEO_PATH    = "video_path";

    /**
     * 名片信息
     */
    public static final String KEY_USERINFO = "userinfo";

    /**
     * 我的话题卡
     */
    public static final String KEY_MY_TOPIC = "my_topic";

    public MoreContentHandler(InputBar inputBar) {
        super(inputBar);
    }

    @NonNull
    @Override
    public View createView(int requireHeight) {
        // The requested height is not used; the same panel instance is returned on every call.
        return getPanel();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 105 is the request code launchActivity passes for MediaRecorderActivity; the
            // recorded file path comes back in the "path" extra.
            case 105:
                // 小视频录制完成
                if (data != null) {
                    // The result code is not checked; only a null intent stops the send.
                    String path = data.getStringExtra("path");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(KEY_VIDEO_PATH, path);
                    inputBar.sendContent(this, TYPE_VIDEO, map);
                }
                break;

            case REQUEST_TOPIC_SELECT:
                // 话题卡选择
                if(data != null){
                    // The chosen topic cards arrive as a Parcelable list under "topic_select" and
                    // are forwarded unchanged under KEY_MY_TOPIC.
                    ArrayList<Parcelable> result = data.getParcelableArrayListExtra("topic_select");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(KEY_MY_TOPIC, result);
                    inputBar.sendContent(this, TYPE_TOPIC, map);
                }
                break;

            default:
                break;
        }
        // Returns false for every request code, including the ones handled above.
        return false;
    }

    /**
     * Creates the panel once per handler. The owner type controls the time item: a
     * GroupChatFragment owner calls setTimeEnabled(true), which leaves the time item out, and any
     * other owner calls setTimeEnabled(false), which inserts it. setTimeEnabled is also what first
     * fills the panel's pager, so it must run before the panel is shown.
     */
    private synchronized MorePanel getPanel() {
        if(panel == null){
            panel = new MorePanel(inputBar.getContext());
            if (inputBar.getOwner() instanceof GroupChatFragment) {
                panel.setTimeEnabled(true);
            } else {
                panel.setTimeEnabled(false);
            }
            panel.setOnMoreContentClickListener(this);
        }
        return panel;
    }

    /**
     * 点击会触发的更多选项
     */
    @Override
    public void onMoreContentClick(MorePanel.MoreItem item) {
        // Dispatches on the MorePanel.TYPE_ value of the tapped item.
        switch (item.getType()) {
            case MorePanel.TYPE_PICTURE: {
                // 图片
                AnalyticsManager.getInstance().onEvent("卡牌聊天", "调用相册");
                // The paths of the chosen images are collected in order into one list and sent as
                // a single TYPE_IMAGES message; a null selection sends nothing.
                ImageSelector.openGrid(9, false, new ImageSelector.SelectCallback() {
                    @Override
                    public void onImagesSelected(@Nullable ArrayList<com.lzy.imagepicker.bean.ImageItem> items) {
                        if (items != null) {
                            ArrayList<String> list = new ArrayList<>();
                            HashMap<String, Object> map = new HashMap<>();
                            for (com.lzy.imagepicker.bean.ImageItem item : items) {
                                list.add(item.path);
                            }
                            map.put(KEY_IMAGES, list);
                            inputBar.sendContent(MoreContentHandler.this, TYPE_IMAGES, map);
                        }
                    }
                });
            }
            break;

            case MorePanel.TYPE_BET:
                // Bet and time messages carry no data, so a null map is passed.
                inputBar.sendContent(this, TYPE_BET, null);
                break;

            case MorePanel.TYPE_CAMERA:
                // A denied camera permission ends silently here, while the video branch shows a
                // toast. The captured photo is wrapped in a one-element list so it reaches the
                // input bar in the same shape as a gallery pick.
                Permissions.requestCamera(new Permissions.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            AnalyticsManager.getInstance().onEvent("卡牌聊天", "调用拍照");
                            PhotoPicker.getInstance().capture(new PhotoPicker.CaptureCallback() {
                                @Override
                                public void onCaptureComplete(String path) {
                                    // 拍照完成
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(path);
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put(KEY_IMAGES, list);
                                    inputBar.sendContent(MoreContentHandler.this, TYPE_IMAGES, map);
                                }
                            });
                        }
                    }
                });
            break;

            case MorePanel.TYPE_TIME:
                inputBar.sendContent(this, TYPE_TIME, null);
                break;

            case MorePanel.TYPE_VIDEO:
                // Asks for camera permission, then microphone permission. Each denial shows its
                // own toast, and the recorder is launched with request code 105 only when both are
                // granted.
                Permissions.requestCamera(new Permissions.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            Permissions.requestMicrophone(new Permissions.PermissionCallback() {
                                @Override
                                public void onResult(boolean granted) {
                                    if (granted) {
                                        AnalyticsManager.getInstance().onEvent("卡牌聊天", "录制小视频");
                                        Intent intent = new Intent(inputBar.getContext(), MediaRecorderActivity.class);
                                        launchActivity(intent, 105);
                                    } else {
                                        ToastHelper.showToast(R.string.capture_photo_009);
                                    }
                                }
                            });
                        } else {
                            ToastHelper.showToast(R.string.capture_photo_008);
                        }
                    }
                });
                break;

            case MorePanel.TYPE_CARD:
                showContactPicker();
                break;

            case MorePanel.TYPE_TOPIC:
                Intent intent = new Intent(inputBar.getContext(), MyTopicCardActivity.class);
                // Passes the current account's user id to the topic card screen; the selection
                // returns through onActivityResult.
                intent.putExtra("my_id_topic_card", SessionManager.getInstance().getAccount().getUserId());
                launchActivity(intent, REQUEST_TOPIC_SELECT);
                break;

            default:
                break;
        }
    }

    /**
     * Starts the activity from the owner so the result is delivered to the owner's
     * onActivityResult. A Fragment owner is checked first so the result reaches the fragment
     * rather than its activity. An owner that is neither starts nothing.
     */
    private void launchActivity(Intent intent, int requestCode) {
        Object owner = inputBar.getOwner();
        if (owner instanceof Fragment) {
            ((Fragment) owner).startActivityForResult(intent, requestCode);
        } else if (owner instanceof Activity) {
            ((Activity) owner).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 展示名片选择器
     */
    protected void showContactPicker() {
        // Opens a friend selector and uses only the first chosen contact, shown in a
        // BusinessCardDialog whose contact list holds just the current chat target.
        ContactPicker.openFriendSelector(null, new ContactPicker.SelectionCallback() {
            @Override
            public boolean onConfirm(@Nullable String tag, @NonNull ArrayList<CommonEntity> entities) {
                // An empty selection returns true at once without a dialog; otherwise the callback
                // returns false after showing the dialog.
                if (entities.size() == 0) {
                    return true;
                } else {
                    BusinessCardDialog dialog = new BusinessCardDialog();
                    dialog.setEntity(entities.get(0).getEntity());
                    ArrayList contacts = new ArrayList<>();
                    contacts.add(inputBar.getTarget());
                    dialog.setContacts(contacts);
                    dialog.configureButtons().setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int which) {
                            // Only the button reported as -2 sends the card and calls
                            // ContactPicker.notifyFinished; any other button sends nothing.
                            if (which == -2) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put(KEY_USERINFO, entities.get(0).getEntity());
                                inputBar.sendContent(MoreContentHandler.this, TYPE_CARD, map);
                                ContactPicker.notifyFinished();
                            }
                        }
                    });
                    dialog.show();
                }
                return false;
            }

            @Override
            public void onCancelled(@Nullable String tag) {

            }
        });
    }
}
