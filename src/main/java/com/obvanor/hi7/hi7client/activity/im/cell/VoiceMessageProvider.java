/*
 * Shows a voice message as a bubble whose width grows with its duration, and plays or stops it on
 * click through the shared AudioPlayManager. initView picks the send or receive layout from
 * isSend. refresh reads the duration and, for received messages, an unread flag from the message's
 * JSON extra. onContentClick toggles playback, marks a received message read by saving the extra
 * back through ImManager, and runs a play animation until playback stops or completes. Bubble
 * width is recomputed both in refresh and in onLayout, because it depends on the cell's laid-out
 * width.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.audio.AudioPlayManager;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.im.ImManager;

import io.rong.message.VoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音信息提供者
 *
 */
public class VoiceMessageProvider extends ChatMessageCell {

    protected ImageView voiceImage;
    protected TextView durationText;
    /**
     * Duration from the VoiceMessage, 0 for other content; it drives the label and the bubble
     * width.
     */
    protected int duration;
    protected ViewGroup voiceContainer;
    /**
     * Parsed extra of a received message; null when that extra is empty or not valid JSON.
     */
    private JSONObject extraJson;

    public VoiceMessageProvider(Context context, int type) {
        super(context, type);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup root = super.initView(context, attrs, defStyleAttr, defStyleRes);
        // The layout is chosen once here from isSend; refresh never re-inflates it.
        if (isSend()) {
            inflate(context, R.layout.item_chat_cell_voice_msg_send, root);
        } else {
            inflate(context, R.layout.item_chat_cell_voice_msg_receive, root);
        }
        voiceImage = (ImageView) findViewById(R.id.cell_message_voice_image);
        durationText = (TextView) findViewById(R.id.cell_message_voice_duration);
        voiceContainer = (ViewGroup) findViewById(R.id.cell_message_voice);
        return root;
    }

    @Override
    protected void refresh() {
        super.refresh();
        duration = 0;
        if (message != null && message.getContent() instanceof VoiceMessage) {
            duration = ((VoiceMessage) message.getContent()).getDuration();
            if (!isSend()) {
                // An empty extra sets extraJson to null without calling setUnRead.
                if (TextUtils.isEmpty(message.getExtra())) {
                    extraJson = null;
                } else {
                    try {
                        extraJson = new JSONObject(message.getExtra());
                        // A missing key counts as unread because the default is true, so "{}"
                        // shows unread and {"isUnread":false} shows read; invalid JSON marks the
                        // message read.
                        setUnRead(extraJson.optBoolean("isUnread", true));
                    } catch (JSONException e) {
                        extraJson = null;
                        setUnRead(false);
                    }
                }
            } else {
                setUnRead(false);
            }
            // Seconds followed by two apostrophes, e.g. 12 shows as 12''.
            durationText.setText(String.format("%s''", duration));
            updateBubbleWidth();
        } else {
            durationText.setText("0''");
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputed here because getWidth is only meaningful once the cell has been laid out.
        updateBubbleWidth();
    }

    @Override
    protected void onContentClick() {
        if (message != null && message.getContent() instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
            // Clicking the message whose path is playing now stops it; any other voice message
            // starts playing instead.
            if (TextUtils.equals(voiceMessage.getUri().getPath(), AudioPlayManager.getInstance().getCurrPlayPath())) {
                AudioPlayManager.getInstance().stopPlay();
                stopVoiceAnimation();
            } else {
                // Only received messages whose parsed extra is still unread are marked read; the
                // updated JSON is saved under the message id, so the flag holds when the cell is
                // rebound.
                if (!isSend() && extraJson != null && extraJson.optBoolean("isUnread", true)) {
                    try {
                        extraJson.put("isUnread", false);
                    } catch (JSONException e) {
                    }
                    ImManager.getInstance().setMessageExtra(message.getMessageId(), extraJson.toString());
                    setUnRead(false);
                }
                // A new AnimationDrawable is loaded from resources for each play, matching the
                // send or receive style.
                AnimationDrawable animation;
                if (isSend()) {
                    animation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.chat_send_voice_play);
                } else {
                    animation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.chat_receive_voice_play);
                }
                AudioPlayManager.getInstance().playAudio(voiceMessage.getUri().getPath());
                voiceImage.setBackgroundDrawable(animation);
                animation.start();

                // When playback completes, the animation stops and the icon returns to its static
                // frame.
                AudioPlayManager.getInstance().setPlayerListener(new AudioPlayManager.PlayerListener() {
                    @Override
                    public void onCompleted(int i) {
                        stopVoiceAnimation();
                    }
                });
            }
        }
    }

    private void stopVoiceAnimation() {
        // Acts only while an animation is the background: it first sets the static last frame,
        // then stops the old drawable.
        if (voiceImage.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) voiceImage.getBackground();
            if (isSend()) {
                voiceImage.setBackgroundResource(R.drawable.chat_send_voice_play_3);
            } else {
                voiceImage.setBackgroundResource(R.drawable.chat_receive_voice_play_3);
            }
            animationDrawable.stop();
        }
    }

    private void updateBubbleWidth() {
        if (getParent() instanceof View) {//气泡宽度随语音时长增长，60秒时占满可用宽度
            // The room for growth is the cell width minus 150 dp.
            int parentWidth = getWidth() - Dimension.dip2px(150);
            final ViewGroup.LayoutParams params = voiceContainer.getLayoutParams();
            // Example at density 3 with a 1080 px cell: 1080 - 450 = 630, so 30 s gives 180 + 315
            // = 495 px; nothing caps durations over 60 s.
            int width = Dimension.dip2px(60) + (int) (parentWidth * (duration / 60f));
            // Updates only on change, so repeated onLayout calls with the same width do not
            // request new layouts.
            if (width != params.width) {
                params.width = width;
                // Posted so that setLayoutParams runs after the current layout pass instead of
                // during it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        voiceContainer.setLayoutParams(params);
                    }
                });
            }
        }
    }
}
