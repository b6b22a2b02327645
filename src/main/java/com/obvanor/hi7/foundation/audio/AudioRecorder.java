/*
 * Records microphone audio to a new AMR-NB file in a chosen directory and tracks the level and
 * duration while it runs. record() starts a new take and cancels any recorder still held. stop()
 * ends the take and keeps the file, while cancel() and release() free the recorder and delete the
 * file. record, stop and getVoiceTime share startTime and stopTime, and the recording flag
 * controls getVoiceLevel. The methods that change state are synchronized on the instance.
 */
package com.obvanor.hi7.foundation.audio;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.io.Path;

import java.io.File;
import java.util.UUID;

public class AudioRecorder {
    private MediaRecorder recorder;

    private String dir;

    private String filePath;

    private boolean recording;

    private long startTime;

    private long stopTime;


    public AudioRecorder(String path) {
        setDir(path);
    }


    /* 随机生成AMR的文件名称 */
    private String generateFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }


    /**
     * 取消录音
     */
    public synchronized void cancel() {
        release();
    }


    /**
     * 返回当前录音文件的路径
     *
     * @return 文件路径
     */
    public String getCurrentFilePath() {
        return filePath;
    }


    /**
     * 获取点前录音的分贝-->根据这个分贝调整麦克风图标是我们做出的<br/>
     * 就是一个根据分贝来改变声音图标
     *
     * @param level MaxLevel(图片按等级)
     * @return 声音等级 -- 范围(1-MaxLevel)
     */
    public int getVoiceLevel(int level) {
        // getMaxAmplitude ranges from 0 to 32767, so the result ranges from 1 to level: with level
        // 7, amplitude 16384 gives 7*16384/32768+1 = 4, and 32767 gives 6+1 = 7. Any error falls
        // back to 1.
        if (recording) {
            try {
                //-->录音的等级
                return level * recorder.getMaxAmplitude() / 32768 + 1;

            } catch (Exception e) {
            }
        }
        return 1;
    }


    /**
     * 获取录音的时长
     *
     * @return 录音时间
     */
    public long getVoiceTime() {
        // A stopTime of 0 marks a take in progress, since record() resets it to 0; seconds are
        // truncated, so a stop 2500 ms after the start returns 2.
        if (stopTime == 0) {
            //-->表示正在录音
            return (System.currentTimeMillis() - startTime) / 1000;
        } else {
            //-->表示录音已停止-->返回停止时的时长
            return (stopTime - startTime) / 1000;
        }
    }


    /**
     * 开始录音-使用amr格式
     *
     * @return 是否成功
     */
    public synchronized boolean record() {
        try {
            // A recorder that is still held means a take was never stopped; cancel() drops it and
            // deletes its file.
            if (recorder != null) {
                cancel();
            }

            startTime = System.currentTimeMillis();
            stopTime = 0;
            recording = false;
            String fileName = generateFileName();
            // Avoids a doubled separator: a dir ending in a separator is concatenated directly,
            // and any other dir is joined to the name with "/".
            if (dir.endsWith(File.separator)) {
                filePath = dir.concat(fileName);
            } else {
                filePath = String.format("%s/%s", dir, fileName);
            }
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            recorder = new MediaRecorder();
            recorder.setOutputFile(filePath);
            /* 设置麦克风 */
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            /* 音频输出格式 */
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            /* 采用AMR的编码格式 */
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            recorder.prepare();
            recorder.start();
            recording = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 释放资源
     */
    public synchronized void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (filePath != null) {
            // Deleting the file is what makes cancel discard a take; stop() leaves filePath set,
            // so the finished file stays on disk.
            new File(filePath).delete();
            filePath = null;
        }
    }


    /**
     * 设置录音的保存目录, 为空时使用私有存储根目录
     *
     * @param dir 保存目录
     */
    public void setDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            this.dir = Path.getPrivateStorageRootPath();
        } else {
            this.dir = dir;
        }
    }


    /**
     * 停止录音
     */
    public synchronized void stop() {
        stopTime = System.currentTimeMillis();
        recording = false;
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }
}
