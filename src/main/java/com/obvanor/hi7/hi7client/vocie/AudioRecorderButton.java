/*
 * Push-to-talk button. Each press creates a fresh AudioManagerNew in the voice folder of the cache
 * directory and starts recording, and the lift ends it. The per-press listener forwards a finished
 * recording to the button's own listener, which is read at finish time, so a listener set
 * mid-recording is still used. The label switches between the press and release prompts.
 */
package com.obvanor.hi7.hi7client.vocie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 按住说话：按下开始录音，抬起结束并回调，移出按钮后抬起则取消。
 */
public class AudioRecorderButton extends Button {
    public interface AudioFinishRecorderListener {
        void onFinish(long seconds, String filePath);
    }

    private AudioFinishRecorderListener listener;
    private AudioManagerNew audioManager;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new manager is made on every press and replaces the previous one, which its
                // own lift already stopped.
                audioManager = AudioManagerNew.getInstance(getContext().getCacheDir() + "/voice");
                audioManager.setAudioRecoderOnFinshListener(new AudioManagerNew.AudioRecoderOnFinshListener() {
                    @Override
                    public void onFinish(long seconds, String path) {
                        if (listener != null) {
                            listener.onFinish(seconds, path);
                        }
                    }
                });
                audioManager.prepareAudio();
                setText("松开 结束");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture (a parent took it) ends as a lift outside the button does.
                boolean inside = event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight();
                // inside tests the bounds inclusively in view coordinates, so a lift at x = -1
                // cancels and deletes the file while x = 0 keeps it.
                if (audioManager != null) {
                    if (inside) {
                        audioManager.release();
                    } else {
                        audioManager.cancel();
                    }
                }
                setText("按住 说话");
                break;
            default:
                break;
        }
        // Returning true for every event keeps the move and up events coming after the down.
        return true;
    }
}
