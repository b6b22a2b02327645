/*
 * Records microphone audio to AMR files in one directory. prepareAudio creates a uniquely named
 * file and starts a MediaRecorder, and then release or cancel stops it through stop(). release
 * reports the elapsed whole seconds and the path to the listener; cancel deletes the file. Any
 * failure while starting leaves recorder null, so later release and cancel calls do nothing.
 */
package com.obvanor.hi7.hi7client.vocie;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音：prepareAudio 在目录中新建文件开始录音，release 结束并回调时长（秒）与文件路径，cancel 结束并删除文件。
 */
public class AudioManagerNew {
    public interface AudioRecoderOnFinshListener {
        void onFinish(long seconds, String path);
    }

    private final String dir;
    private MediaRecorder recorder;
    private String path;
    private long startTime;
    private AudioRecoderOnFinshListener listener;

    private AudioManagerNew(String dir) {
        this.dir = dir;
    }

    /**
     * Returns a new instance on every call, each with its own recorder and state.
     */
    public static AudioManagerNew getInstance(String dir) {
        return new AudioManagerNew(dir);
    }

    public void setAudioRecoderOnFinshListener(AudioRecoderOnFinshListener listener) {
        this.listener = listener;
    }

    public void prepareAudio() {
        try {
            new File(dir).mkdirs();
            // A random UUID name keeps recordings in the same directory from overwriting each
            // other.
            path = new File(dir, UUID.randomUUID() + ".amr").getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
        }
    }

    /**
     * Returns false when nothing is recording, so release and cancel skip their callback or
     * deletion. Errors from stop are printed, and the recorder is still released and cleared.
     */
    private boolean stop() {
        if (recorder == null) {
            return false;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        return true;
    }

    public void release() {
        if (stop() && listener != null) {
            // Integer division truncates: a 2.9-second recording reports 2.
            listener.onFinish((System.currentTimeMillis() - startTime) / 1000, path);
        }
    }

    public void cancel() {
        if (stop() && path != null) {
            new File(path).delete();
        }
    }
}
