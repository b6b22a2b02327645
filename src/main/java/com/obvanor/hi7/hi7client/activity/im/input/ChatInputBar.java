/*
 * Chat input view for card chat: it inflates its own layout, wires the voice, emoticon, more and
 * send buttons to onClick, and turns typed text or plugin output into messages. onClick keeps at
 * most one of the three panel buttons selected and asks InputBar to show the matching plugin or
 * the keyboard, while the keyboard callbacks clear those selections. Typed text and plugin output
 * enter through sendContent, which maps them to a MessageContent. buildMessage, sendImage,
 * uploadVideo and sendTopicShare call InputBar's sendContent directly and skip that mapping. Image
 * scaling and video upload finish later, and their message is sent only then.
 */
package com.obvanor.hi7.hi7client.activity.im.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.log.LogUtils;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.ProgressDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.entity.SelectedSendTopicEntity;
import com.obvanor.hi7.hi7client.activity.im.chat.CustomerServiceChatFragment;
import com.obvanor.hi7.hi7client.activity.im.chat.GroupChatFragment;
import com.obvanor.hi7.hi7client.activity.im.chat.PrivateChatFragment;
import com.obvanor.hi7.hi7client.activity.im.image.ImageEncoder;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.VideoFrameUtils;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.im.input.InputPlugin;
import com.obvanor.hi7.hi7client.im.emoticon.EmoticonPlugin;
import com.obvanor.hi7.hi7client.im.more.MoreContentHandler;
import com.obvanor.hi7.hi7client.im.voice.VoiceRecordPlugin;
import com.obvanor.hi7.hi7client.im.message.CTImageMessage;
import com.obvanor.hi7.hi7client.im.message.CardMessage;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;
import com.obvanor.hi7.hi7client.im.message.ShareMessage;
import com.obvanor.hi7.hi7client.im.message.VideoMessage;
import com.obvanor.hi7.hi7client.listener.SimpleTextWatcher;
import com.obvanor.hi7.hi7client.upload.UploadPaths;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 卡牌聊天 输入框
 */

public class ChatInputBar extends InputBar implements View.OnClickListener {

    /** 语音 按钮 */
    private ImageView voiceButton;
    /** 表情 按钮 */
    private ImageView expressButton;
    /** 更多 按钮 */
    private ImageView moreButton;
    /** 发送 按钮 */
    private Button sendButton;

    public ChatInputBar(Context context) {
        super(context);
    }

    public ChatInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ChatInputBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds the view: inflates layout_chat_input_bar into this bar and makes this class the click
     * listener for the four buttons. It then adds a watcher that swaps the more and send buttons,
     * and finally registers the text field with InputBar through setEditText.
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        View rootView = View.inflate(context, R.layout.layout_chat_input_bar, ChatInputBar.this);
        EditText editText = (EditText) rootView.findViewById(R.id.et_content);
        voiceButton = (ImageView) rootView.findViewById(R.id.btn_voice);
        expressButton = (ImageView) rootView.findViewById(R.id.btn_express);
        moreButton = (ImageView) rootView.findViewById(R.id.btn_more);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        //语音
        voiceButton.setOnClickListener(this);
        //表情
        expressButton.setOnClickListener(this);
        //提交
        sendButton.setOnClickListener(this);
        //其他
        moreButton.setOnClickListener(this);
        // Runs on every edit and logs an analytics event each time; the text is trimmed first, so
        // a field holding only spaces still shows the more button and hides send.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AnalyticsManager.getInstance().onEvent("卡牌聊天","调用打字");
                moreButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.VISIBLE : View.GONE);
                sendButton.setVisibility(!TextUtils.isEmpty(s.toString().trim()) ? View.VISIBLE : View.GONE);
            }
        });
        setEditText(editText);
    }

    @Override
    public void onClick(View view) {
        // Send posts the text; the other three cases are toggles that deselect the other two
        // buttons, so at most one panel button is selected at a time, and tapping a selected
        // button again deselects it and falls back to the keyboard.
        switch (view.getId()) {
            // 发送消息
            case R.id.btn_send:
                sendText();
                break;
            //语音
            case R.id.btn_voice:
                voiceButton.setSelected(!voiceButton.isSelected());
                moreButton.setSelected(false);
                expressButton.setSelected(false);
                if (voiceButton.isSelected())
                    showPlugin(VoiceRecordPlugin.class, 0); //显示语音
                else
                    showPlugin(null, 0); //显示键盘
                break;
            //表情
            case R.id.btn_express:
                voiceButton.setSelected(false);
                moreButton.setSelected(false);
                expressButton.setSelected(!expressButton.isSelected());
                if (expressButton.isSelected())
                    showPlugin(EmoticonPlugin.class, 0); //显示表情
                else
                    showPlugin(null, 1); //显示键盘
                break;
            //更多
            case R.id.btn_more:
                voiceButton.setSelected(false);
                moreButton.setSelected(!moreButton.isSelected());
                expressButton.setSelected(false);
                if (moreButton.isSelected())
                    showPlugin(MoreContentHandler.class, 0); //显示更多
                else
                    showPlugin(null, 0); //显示键盘
                break;
        }
    }

    /**
     * The keyboard's send action takes the same path as the send button.
     */
    @Override
    protected void onSendAction() {
        sendText();
    }

    /**
     * Reads the raw, untrimmed text; when it is non-empty the field is cleared and the text goes
     * out as a TextMessage through sendContent with no plugin, where it passes straight to
     * InputBar because TextMessage is a MessageContent.
     */
    private void sendText() {
        String result = inputEditText.getText().toString();
        if (!TextUtils.isEmpty(result)) {
            inputEditText.setText("");
            sendContent(null, TextMessage.obtain(result), null);
        }
    }

    /**
     * Branches are checked in order, so an ExpressionEntity becomes a MagicExpressionMessage
     * whichever plugin sent it, and voice output must be a Uri. MoreContentHandler output goes to
     * buildMessage, and any other object that is not already a MessageContent is dropped. A null
     * content is ignored outright, and a null result, which is also what buildMessage returns for
     * items it sends itself, sends nothing here.
     */
    @Override
    public void sendContent(InputPlugin plugin, Object content, @Nullable Map<String, Object> data) {
        if (content != null) {
            if(content instanceof ExpressionEntity){ //高级表情
                AnalyticsManager.getInstance().onEvent("卡牌聊天","高级表情");
                content = MagicExpressionMessage.obtain((ExpressionEntity) content);
            }
            else if (plugin instanceof VoiceRecordPlugin) {
                // Expects data to carry a Long under "duration"; it is narrowed with intValue for
                // VoiceMessage.
                Long mTime = (Long) data.get("duration");
                content = VoiceMessage.obtain((Uri) content, mTime.intValue());
            } else if (plugin instanceof MoreContentHandler) {
                content = buildMessage(plugin, content, data);
            } else if (!(content instanceof MessageContent)) {
                content = null;
            }
            if (content != null) {
                super.sendContent(plugin, content, data);
            }
        }
    }

    /**
     * Inserts through InputBar, then logs the "普通表情" analytics event on every call.
     */
    @Override
    public void insertText(CharSequence content) {
        super.insertText(content);
        AnalyticsManager.getInstance().onEvent("卡牌聊天","普通表情");
    }

    /**
     * When the soft keyboard appears all three panel buttons are cleared. When it hides, only
     * voice is cleared as long as the listener reports a custom keyboard shown for this bar, so an
     * emoticon or more panel that replaced the keyboard keeps its button highlighted. With no
     * listener, hiding always clears the voice button.
     */
    @Override
    public void onKeyboardStateChanged(boolean showKeyboard, int keyboardHeight) {
        if (showKeyboard) {
            voiceButton.setSelected(false);
            moreButton.setSelected(false);
            expressButton.setSelected(false);
        } else if (listener == null || !listener.isCustomKeyboardShown(this)) {
            voiceButton.setSelected(false);
        }
    }

    @Override
    public void onKeyboardStateChanged(boolean show) {
        if (!show) {
            voiceButton.setSelected(false);
            moreButton.setSelected(false);
            expressButton.setSelected(false);
        }
    }

    /**
     * Dispatches on the string key sent by MoreContentHandler, taking the payload from data. Only
     * "card" yields a message to return; video, images and topics are sent from here by other
     * methods, and time and bet only start a bottle flow. Those keys and any unknown key return
     * null, so sendContent sends nothing more for them.
     */
    private Object buildMessage(InputPlugin plugin, Object content, @Nullable Map<String, Object> data) {
        Object message = null;
        // The upload runs first, and the VideoMessage is sent only from the upload callback.
        if ("video".equals(content)) {
            String videoFile = (String) data.get("video_path");
            uploadVideo(videoFile);
        } else if ("images".equals(content)) {
            // A missing list returns null; each path becomes its own image message, and paths
            // whose file is missing are skipped inside sendImage.
            List<String> images = (List<String>) data.get("images");
            if (images == null)
                return null;
            for (String s : images) {
                sendImage(plugin, s);
            }
        } else if ("card".equals(content)) {
            //个人名片
            UserInfo userInfo = (UserInfo) data.get("userinfo");
            message = CardMessage.obtain(userInfo, "0");
        }
        else if ("time".equals(content)) {
            // Time bottles start only from a private chat; under any other owner this key does
            // nothing.
            if(owner instanceof PrivateChatFragment){
                //时光瓶
                BottleActions.getInstance().startTimeBottleWithTarget(null,getTargetId(),BottleActions.PRIVATE_CHAT_TYPE);
            }
        }
        else if ("bet".equals(content)) {
            // Private and group chats pass different type constants to the same bottle call; other
            // owners get nothing.
            if(owner instanceof PrivateChatFragment){
                BottleActions.getInstance().startSendBottleWithTarget(null,getTargetId(),BottleActions.PRIVATE_CHAT_TYPE);
            }
            else if(owner instanceof GroupChatFragment){
                BottleActions.getInstance().startSendBottleWithTarget(null,getTargetId(),BottleActions.STATE_SIX);
            }
        }
        else if ("topic".equals(content)) {
            ArrayList<SelectedSendTopicEntity> mList =
                    (ArrayList<SelectedSendTopicEntity>) data.get("my_topic");
            // Each selected topic becomes one ShareMessage tagged "cell_type_forum_msg"; the list
            // must be present in data.
            for (SelectedSendTopicEntity entity : mList) {
                sendTopicShare(plugin,entity);
            }
        }
        return message;
    }

    private void sendTopicShare(InputPlugin plugin, SelectedSendTopicEntity entity) {
        // Sends directly through InputBar's sendContent, so this class's conversion step is
        // skipped.
        super.sendContent(plugin, ShareMessage.obtain(entity.getTid(),
                entity.getPicture(),entity.getContent(),entity.getSendType(), "cell_type_forum_msg"), null);
    }

    /**
     * Returns early if the file is missing or ImageEncoder reports a scale of 0. Otherwise it
     * builds a CTImageMessage named after the file under the upload root and fills its Base64
     * thumbnail and size before returning. It then hides the keyboards and posts a task that
     * writes the scaled full image and sends only if that produced a file name. If no thumbnail
     * can be made, nothing is sent.
     */
    private void sendImage(final InputPlugin plugin, final String file) {
        File f = new File(file);
        if (!f.exists()) {
            return;
        }
        final float scale = ImageEncoder.getImageScale(file);
        if(scale == 0) return;
        final CTImageMessage imageMessage = CTImageMessage.obtain(UploadPaths.getRootPath(), UploadPaths
                .buildFileName(f));
        final String thumbnailPath = imageMessage.getThumbnailLocalPath();
        // compressFileToBase64 fills this array, index 0 with the width and index 1 with the
        // height, copied into the message below.
        float[] sizeArr = new float[2];
        String thumbnail = ImageEncoder.compressFileToBase64(file, thumbnailPath, sizeArr);
        if (thumbnail != null) {
            // Evaluated before posting; customer-service chats get a standard ImageMessage built
            // from the thumbnail path and the saved big image instead of the CTImageMessage.
            final boolean isCustomerService = owner instanceof CustomerServiceChatFragment;
            imageMessage.setThumbnail(thumbnail);
            imageMessage.setThumbnailWidth(sizeArr[0]);
            imageMessage.setThumbnailHeight(sizeArr[1]);
            imageMessage.setUpLoadExp(false);
            hideAllKeyboard();

            // The scaled write and the send both run inside the posted task, after sendImage has
            // returned.
            GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
                @Override
                public void run() {
                    String bigImageName = ImageEncoder.saveScaledBitmap(file, imageMessage.getFilename(), scale);
                    if(!TextUtils.isEmpty(bigImageName)){
                        if(isCustomerService){
                            ChatInputBar.super.sendContent(plugin, ImageMessage.obtain(Uri.parse(thumbnailPath), Uri.parse(bigImageName)), null);
                        }else{
                            ChatInputBar.super.sendContent(plugin, imageMessage, null);
                        }
                    }
                }
            });

        }
    }

    /**
     * 上传视频
     */
    public void uploadVideo(final String path) {
        // Shows a progress dialog on the hosting activity, which must be a ToolbarActivity, then
        // uploads the file under the "file" field. The dialog closes on both success and failure,
        // and only a JSON response produces a message.
        final ProgressDialog dialog = new ProgressDialog();
        dialog.setMessage("上传中");
        dialog.show(((ToolbarActivity) getContext()).getSupportFragmentManager());
        ApiRequests.uploadVideoRequest("file", new File(path)).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object response) {
                dialog.close();
                if (response instanceof JSONObject) {
                    JSONObject jData = (JSONObject) response;
                    // The cover frame is saved next to the video: for "/a/b/v.mp4" the directory
                    // is "/a/b".
                    int index = path.lastIndexOf("/");
                    String videoPicPath = path.substring(0, index);
                    String videoPic = VideoFrameUtils.saveVideoFrame(path, videoPicPath);
                    // The server's mediaUrl and picUrl are paired with the local path and frame;
                    // optString turns missing keys into empty strings.
                    final VideoMessage videoMessage = VideoMessage.obtain(jData.optString("mediaUrl"), jData.optString("picUrl"), path, videoPic);
                    ChatInputBar.super.sendContent(null, videoMessage, null);
                }
            }

            @Override
            public void onUpProgress(MSHttpRequest request, long upLoadBytes, long totalBytes, float progress, long netBytes) {

                // Progress is only logged; the dialog shows no percentage.
                LogUtils.d("上传进度实时回调@dev = " + upLoadBytes + "/" + totalBytes + "\n" + "当前网速" + netBytes);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object data) {
                com.orhanobut.logger.Logger.d("上传失败");
                // On failure the chat_005 toast is shown and no message is sent.
                ToastHelper.showToast(R.string.chat_005);
                dialog.close();
            }
        }).execute();
    }
}
