/*
 * Shows a received voice-style friend-wanted answer: a length label, a tap area that plays the
 * voice, and agree and refuse buttons. refresh copies the ids and status from the
 * FriendWantedVoiceMessage and resets and restyles the buttons. It then parses the content with
 * the voice flag, so the type entry becomes a formatted length and the content entry the voice
 * path. Tapping the record area starts the receive animation and plays the resolved URL through
 * AudioPlayManager. The buttons go to FriendWantedCell's agreeFriend and disagreeFriend, guided by
 * the answered flag.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.audio.AudioPlayManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedVoiceMessage;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;

/**
 * 接收方----接受语音方式猎取
 */

public class FriendWantedVoiceReceiveCell extends FriendWantedCell{

    private TextView voiceLengthView;
    private AnimationDrawable voiceAnimation;
    private ImageView voiceAnimationView;
    private TextView disagreeView;
    private TextView agreeView;
    private String candidatesUserId;
    private String wantedId;
    private int status;
    private String reserved1;
    private String reserved2;
    /**
     * Resolved from the latest refresh. playVoice shows an error toast instead of playing when it
     * is empty.
     */
    private String voiceUrl;
    private String content;
    private FriendWantedVoiceMessage voiceMessage;
    /**
     * True once the status is 2 or 3. It is reset on every refresh.
     */
    private boolean answered = false;

    public FriendWantedVoiceReceiveCell(Context context, int indicator) {
        super(context, indicator);
    }

    @Override
    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        ViewGroup container = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_friend_wanted_receive_voice, container);
        bindViews(container);
        return container;
    }

    private void bindViews(ViewGroup container){
        View recordView = container.findViewById(R.id.ll_record_data);
        recordView.setOnClickListener(this);
        disagreeView = (TextView) container.findViewById(R.id.tv_disagree);
        agreeView = (TextView) container.findViewById(R.id.tv_agree);
        // Captured right after inflation, so restoreButtonLook later returns the buttons to this
        // look.
        keepButtonLook(agreeView, disagreeView);
        voiceLengthView = (TextView) container.findViewById(R.id.tv_voice_length);
        voiceAnimationView = ((ImageView)container.findViewById(R.id.iv_receive_voice_animation));
        // The play drawable is set first and then read back, so voiceAnimation is that drawable,
        // and it must be an AnimationDrawable for the cast.
        voiceAnimationView.setImageResource(R.drawable.chat_receive_voice_play);
        voiceAnimation = (AnimationDrawable)voiceAnimationView.getDrawable();
        disagreeView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
    }

    @Override
    protected void refresh(){
        super.refresh();
        if(message != null) {
            // The content must be a FriendWantedVoiceMessage, otherwise this cast fails.
            voiceMessage = (FriendWantedVoiceMessage) message.getContent();
            content = voiceMessage.getContnet();
            candidatesUserId = voiceMessage.getCandidatesUserId();
            wantedId = voiceMessage.getWantedId();
            status = voiceMessage.getStatus();
            updateStatusViews();
            // With "voice" as the flag, the type field must be an integer string. For example,
            // "15" becomes the send_voice_length text for 15, and the content field is the voice
            // path.
            ArrayList<String> strings = parseMessage(content, "voice");
            voiceUrl = BusinessRequest.resolveImageUrl(strings.get(1));
            voiceLengthView.setText(strings.get(0));
        }
    }

    private void updateStatusViews() {
        // Starts from the inflated look on every refresh, so a reused cell drops the last
        // message's answered styling. Statuses other than 2 and 3 keep that look.
        answered = false;
        restoreButtonLook(agreeView, disagreeView);
        switch (status){
            case 2:
                answered = true;
                agreeView.setText(getResources().getString(R.string.receive_agree_answer));
                agreeView.setTextColor(getResources().getColor(R.color.w4));
                agreeView.setBackgroundResource(R.color.c1);
                disagreeView.setVisibility(View.GONE);
                break;
            case 3:
                answered = true;
                disagreeView.setText(getResources().getString(R.string.receive_disagree_answer));
                disagreeView.setTextColor(getResources().getColor(R.color.white));
                disagreeView.setBackgroundResource(R.color.w3);
                agreeView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_disagree:
                // After an answer, refuse sends nothing and only finishes the top activity.
                if(answered){
                    ActivityManager.getActivityManager().getTopActivity().finish();
                    return;
                }
                disagreeFriend(candidatesUserId,wantedId,disagreeView,agreeView);
                break;
            case R.id.tv_agree:
                // answered goes in as autoAccept, so on an answered message an agree tap only
                // opens the private chat.
                agreeFriend(candidatesUserId,wantedId,answered);
                break;
            case R.id.ll_record_data:
                playVoice();
                break;
        }
    }

    private void playVoice() {
        // The animation starts together with playback. An empty URL shows the play_error toast
        // instead.
        if(!TextUtils.isEmpty(voiceUrl)){
            // 开启语音动画
            voiceAnimation.start();
            AudioPlayManager.getInstance().playAudio(voiceUrl);
        }else{
            ToastHelper.showToast(getResources().getString(R.string.play_error));
        }
    }
}
