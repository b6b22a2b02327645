/*
 * Makes the input bar's voice panel a hold-to-talk button. Pressing starts the shared
 * AudioRecorder in the signed-in account's voice cache directory, and releasing stops it. A take
 * longer than one second is renamed to a fresh .amr file and passed to InputBar.sendContent with
 * its duration. Cancelled, failed or too-short takes are discarded through the recorder's cancel.
 */
package com.obvanor.hi7.hi7client.im.voice;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.foundation.audio.AudioRecorder;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.im.input.InputPlugin;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天界面输入工具的语音插件：按住录音，松开发送。
 * 发送的内容是录音文件的 Uri，附带 {"duration": Long 秒}。
 */
public class VoiceRecordPlugin extends InputPlugin implements View.OnTouchListener {

    private View contentView;
    private TextView recordButton;
    private final AudioRecorder audioRecorder = new AudioRecorder(null);

    public VoiceRecordPlugin(InputBar inputBar) {
        super(inputBar);
    }

    @Override
    public View createView(int type) {
        // The panel is inflated once and cached, so repeated createView calls return the same view
        // whatever type is passed.
        if (contentView == null) {
            contentView = View.inflate(inputBar.getContext(), R.layout.layout_chat_voice_record, null);
            recordButton = (TextView) contentView.findViewById(R.id.btn_voice_record);
            recordButton.setOnTouchListener(this);
        }
        return contentView;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按住开始录音
                // The directory is read again on every press, so a take always lands under the
                // account signed in at that moment.
                audioRecorder.setDir(SessionManager.getInstance().getAccount().getVoiceCacheDir());
                // The label changes only when record() reports success. On failure the button
                // keeps its hold-to-talk text.
                if (audioRecorder.record()) {
                    recordButton.setText(R.string.chat_voice_release_to_send);
                }
                break;
            case MotionEvent.ACTION_UP:// 松开发送
                recordButton.setText(R.string.chat_voice_hold_to_talk);
                finishRecording();
                break;
            case MotionEvent.ACTION_CANCEL:
                recordButton.setText(R.string.chat_voice_hold_to_talk);
                audioRecorder.cancel();
                break;
        }
        // Returning true consumes ACTION_DOWN, which is what lets this view receive the later UP
        // or CANCEL of the same gesture.
        return true;
    }

    private void finishRecording() {
        String path = audioRecorder.getCurrentFilePath();
        // With no current file there is nothing to send, so the release is ignored.
        if (path == null) {
            return;
        }
        try {
            // stop之后才能获得到录音时长
            audioRecorder.stop();
        } catch (RuntimeException e) {
            audioRecorder.cancel();
            return;
        }
        long duration = audioRecorder.getVoiceTime();
        // Durations are whole seconds here. A take reported as 1 is rejected with a toast and
        // cancelled, while a take reported as 2 is sent.
        if (duration <= 1) {
            ToastHelper.showToast(R.string.voice_to_short);
            audioRecorder.cancel();
            return;
        }
        // The recorder deletes its current file when released, so the take is moved out first.
        File voice = new File(new File(path).getParentFile(), UUID.randomUUID().toString() + ".amr");
        if (!new File(path).renameTo(voice)) {
            audioRecorder.cancel();
            return;
        }
        audioRecorder.release();
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        inputBar.sendContent(this, Uri.fromFile(voice), data);
    }
}
