/*
 * Base for the friend-wanted chat cells that let the receiver answer a candidate with agree and
 * refuse buttons. Agreeing reports the answer to the server. It then loads the message's photos on
 * worker tasks and sends them, after a notice, as private image messages to the candidate, and
 * finally opens the private chat. Refusing reports the answer and turns the refuse button into one
 * that finishes the top activity. Subclasses call keepButtonLook right after inflating and before
 * any restoreButtonLook, because restoring writes back exactly what was kept. agreeFriend stores
 * userId and autoAccept, and sendPhotoMessages reads them later, so agreeFriend must run first.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.ProgressDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.activity.im.image.ImageEncoder;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.CTImageMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedBaseMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  好友猎取接收类型Cell
 */
public class FriendWantedCell extends ChatMessageCell {

    /**
     * Tags for the WarrantEvent posted on the default EventBus after a successful agree or refuse.
     * Each event is paired with the candidate's user id.
     */
    public static final String AGREE_FLAG = "send_agree_friend_flag";
    public static final String DISAGREE_FLAG = "send_disagree_friend_flag";
    /**
     * Status values read from the message content. Subclasses compare against 0, 2 and 3, either
     * through these constants or as literals with the same values. Any other value gets the
     * pending handling.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_DISAGREED = 3;
    public static final int STATUS_AGREED = 2;
    /**
     * Created on the first non-automatic agree and reused after that. It is closed on request
     * failure, or once sendPhotoMessages has handed the image messages to ImManager.
     */
    private ProgressDialog progressDialog;
    /**
     * Candidate id and auto-accept flag from the latest agreeFriend call. sendPhotoMessages reads
     * both after its asynchronous steps, so a later agreeFriend on the same cell changes what a
     * pending one will use.
     */
    private String userId;
    private boolean autoAccept;
    /** The agree and refuse buttons' look as inflated, kept by keepButtonLook. */
    private CharSequence agreeText;
    private CharSequence disagreeText;
    private ColorStateList agreeColors;
    private ColorStateList disagreeColors;
    private Drawable agreeBackground;
    private Drawable disagreeBackground;

    public FriendWantedCell(Context context, int direction) {
        super(context, direction);
    }

    /** Keeps the agree and refuse buttons' look as inflated, for restoreButtonLook. */
    protected void keepButtonLook(TextView agree, TextView disagree) {
        // restoreButtonLook writes these fields back unchanged, so a restore shows whatever this
        // call captured.
        agreeText = agree.getText();
        disagreeText = disagree.getText();
        agreeColors = agree.getTextColors();
        disagreeColors = disagree.getTextColors();
        agreeBackground = agree.getBackground();
        disagreeBackground = disagree.getBackground();
    }

    /**
     * Gives a reused cell's agree and refuse buttons their inflated look back, both shown, and the
     * refuse button this cell as its listener again: disagreeFriend swaps in a closing listener on
     * success.
     */
    protected void restoreButtonLook(TextView agree, TextView disagree) {
        agree.setText(agreeText);
        agree.setTextColor(agreeColors);
        agree.setBackgroundDrawable(agreeBackground);
        // Visibility is forced back because the agreed and refused styles, and disagreeFriend's
        // success, each hide one of the two buttons.
        agree.setVisibility(View.VISIBLE);
        disagree.setText(disagreeText);
        disagree.setTextColor(disagreeColors);
        disagree.setBackgroundDrawable(disagreeBackground);
        disagree.setVisibility(View.VISIBLE);
        disagree.setOnClickListener(this);
    }

    /**
     * 通过好友验证
     */

    public void agreeFriend(final String userId, String wantedId, final boolean autoAccept) {
        // Both values are stored on the cell because sendPhotoMessages reads them instead of
        // taking parameters. Subclasses pass their answered flag as autoAccept. An agree tap on an
        // already answered message therefore skips the request and only opens the private chat
        // with the candidate.
        FriendWantedCell.this.autoAccept = autoAccept;
        FriendWantedCell.this.userId = userId;
        if (autoAccept) {
            sendPhotoMessages(null);
        } else {
            // The dialog is made cancelable once, when it is first created.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog();
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
            // On success the dialog stays open while the photos are sent, and sendPhotoMessages
            // closes it. On failure it is closed here with a toast.
            BusinessRequest request = ApiRequests.satisfyAnswerRequest(userId, wantedId);
            request.setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object object) {
                    sendPhotos();
                    EventBus.getDefault().post(new WarrantEvent(AGREE_FLAG, userId));
                    com.orhanobut.logger.Logger.d("满意成功,下载图片");
                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object userData) {
                    progressDialog.close();
                    ToastHelper.showToast("操作失败");
                }
            });
            request.execute();
        }
    }

    /**
     * 拒绝好友请求
     */
    public void disagreeFriend(final String candidatesUserId, String wantedId, final TextView tvDisagree, final TextView tvAgree) {
        // Success hides the agree button, relabels refuse and gives it a listener that finishes
        // the top activity, so a second tap closes the screen instead of refusing again.
        // restoreButtonLook, or the question cell's status update, gives the listener back to this
        // cell on reuse. No dialog is shown for this request.
        BusinessRequest request = ApiRequests.unsatisfyAnswerRequest(candidatesUserId, wantedId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object object) {
                ToastHelper.showToast("已经告知揭榜人啦");
                tvAgree.setVisibility(View.GONE);
                tvDisagree.setText(getResources().getString(R.string.receive_disagree_answer));
                tvDisagree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivityManager.getActivityManager().getTopActivity().finish();
                    }
                });
                // Posted after the views change, tagged with the candidate id.
                EventBus.getDefault().post(new WarrantEvent(DISAGREE_FLAG, candidatesUserId));
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object userData) {
                ToastHelper.showToast("操作失败");
            }
        });
        request.execute();
    }

    /**
     * Each photo of the message is loaded on a worker task and turned into an image message with a
     * local thumbnail. The whole batch is sent once every photo has been handled. A null or empty
     * photo list sends no images.
     */
    private void sendPhotos() {
        // The cell's content must be a FriendWantedBaseMessage, otherwise this cast fails.
        FriendWantedBaseMessage message = (FriendWantedBaseMessage) FriendWantedCell.this.message.getContent();
        final List<String> photos = message.getPhotos();
        // The empty case still goes through sendPhotoMessages, so the notice is sent, the dialog
        // closed and the chat opened.
        if (photos == null || photos.isEmpty()) {
            sendPhotoMessages(new ArrayList<CTImageMessage>());
            return;
        }
        // Shared by every task of this call: each result is appended here, and the count decides
        // when the batch goes out.
        final ArrayList<CTImageMessage> images = new ArrayList<>();

        for (final String photo : photos) {
            // One task per photo. For example, three photos give three tasks, and the third result
            // collected makes images.size() reach 3, which triggers the send.
            GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask<Object, CTImageMessage>() {

                @Nullable
                @Override
                protected CTImageMessage doInBackground(@Nullable Object input) {
                    Bitmap bitmap = null;
                    try {
                        // Glide's get() blocks until the bitmap is ready, which is why this runs
                        // in doInBackground. Integer.MIN_VALUE for both sides asks Glide for the
                        // original size.
                        bitmap = Glide.with(Application.getInstance())
                                .load(BusinessRequest.resolveImageUrl(photo))
                                .asBitmap()
                                .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed load falls back to a bundled drawable, so each photo still yields
                    // an image message and the count can reach photos.size().
                    if(bitmap == null){
                        bitmap = ResourceUtils.getBitmapFromResource(R.drawable.chat_jiazaishibai);
                    }
                    // 压缩后存入本地缩略图路径
                    CTImageMessage content = CTImageMessage.obtain(photo.substring(0, photo.lastIndexOf("/")+1),
                            photo.substring(photo.lastIndexOf("/")+1, photo.length()));
                    // obtain above split the photo path after its last slash. For example,
                    // "u/1/p.jpg" gives "u/1/" and "p.jpg", and a path with no slash gives "" and
                    // the whole path. The compressed thumbnail goes to this message's local
                    // thumbnail path, and its width and height come back through imageSize.
                    String cacheFile = content.getThumbnailLocalPath();
                    float[] imageSize = new float[2];
                    content.setThumbnail(ImageEncoder.compressBitmapToFile(bitmap, cacheFile, imageSize));
                    content.setThumbnailWidth(imageSize[0]);
                    content.setThumbnailHeight(imageSize[1]);
                    content.setUpLoadExp(true);
                    return content;
                }

                @Override
                protected void onPostExecute(@Nullable CTImageMessage result) {
                    collectImage(result);
                }

                protected void collectImage(@Nullable CTImageMessage image) {
                    images.add(image);
                    // The check compares against the photos list of this call. With two photos,
                    // the batch is sent by whichever task's result is collected second.
                    if (images.size() >= photos.size()) {
                        sendPhotoMessages(images);
                    }
                }
            });
        }
    }

    /**
     * 发送图片消息：在联系人管理器中获取 userinfo 信息，获取到用户的名字之后去展示数据
     */
    private void sendPhotoMessages(final List<CTImageMessage> images) {
        // User info is loaded first because every branch ends in startPrivateChat with the user's
        // remark. On the auto-accept path images is null and is never read.
        ContactManager.getInstance().loadUserInfo(userId, new DataCallback<UserInfo, Exception>() {
            @Override
            public void onSuccess(@Nullable final UserInfo info) {
                if (!autoAccept) {//不是自动接受才需要消息提醒
                    // A notice built from a string resource is queued without a callback, ahead of
                    // the images.
                    InformationNotificationMessage notificationMessage = InformationNotificationMessage.obtain(ResourceUtils.getString(R.string.warrant_018));
                    // 插入一条用户和聊天对象的聊天记录
                    Message imMessage = MessageUtils.createOutgoingMessage(
                            userId,
                            Conversation.ConversationType.PRIVATE,
                            notificationMessage
                    );
                    // sentTime设为0,不更新会话时间
                    imMessage.setSentTime(0L);
                    ImManager.getInstance().sendMessage(imMessage, (RongIMClient.SendMessageCallback) null);
                    SessionManager.getInstance().getAccount();
                    // Only the last image message gets a callback, and both its success and its
                    // error open the private chat. With three images, the chat opens when the
                    // third send reports back, whatever the first two did.
                    for (int i = 0; i < images.size(); i++) {
                        CTImageMessage content = images.get(i);
                        Message imMessage1 = MessageUtils.createOutgoingMessage(
                                userId,
                                Conversation.ConversationType.PRIVATE,
                                content
                        );
                        RongIMClient.SendMessageCallback callback = null;
                        if (i == images.size() - 1) {
                            callback = new RongIMClient.SendMessageCallback() {

                                @Override
                                public void onSuccess(Object o) {
                                    onSendComplete((Integer) o);
                                }

                                @Override
                                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                    ChatLauncher.startPrivateChat(userId, info.getRemark());
                                }

                                public void onSendComplete(Integer integer) {
                                    ChatLauncher.startPrivateChat(userId, info.getRemark());
                                }
                            };
                        }
                        ImManager.getInstance().sendMessage(imMessage1, callback);
                    }
                    // Closed right after the loop has handed every message to ImManager.
                    progressDialog.close();
                    // With no images there is no last-message callback, so the chat is opened here
                    // instead.
                    if (images.isEmpty()) {
                        ChatLauncher.startPrivateChat(userId, info.getRemark());
                    }
                } else {
                    // Auto-accept skips the notice and the images and only opens the chat.
                    ChatLauncher.startPrivateChat(userId, info.getRemark());
                }
            }

            @Override
            public void onFailure(@Nullable Exception exception) {

            }
        });

    }

    protected void resetContent() {

    }

    protected boolean hasBubble() {
        return false;
    }

    /**
     * Reads a JSON object string into [type, content], and both keys must hold JSON strings. A
     * null or empty message, or a missing key, throws a JSONException that is caught. Entries read
     * before the failure keep their value and the rest stay null, so a missing "content" still
     * returns the type. With isVoiceSend non-empty, type must be an integer string, and it is
     * formatted into send_voice_length: "12" fills the placeholder with 12.
     */
    public ArrayList<String> parseMessage(String message, String isVoiceSend) {
        ArrayList<String> arrayList = new ArrayList<String>();
        String type = null;
        String content = null;
        try {
            JSONObject json = new JSONObject(message == null ? "" : message);
            if (!TextUtils.isEmpty(isVoiceSend)) {
                type = String.format(getResources().getString(R.string.send_voice_length), Integer.valueOf((String) json.get("type")));
            } else {
                type = (String) json.get("type");
            }
            content = (String) json.get("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        arrayList.add(type);
        arrayList.add(content);
        return arrayList;
    }
}
