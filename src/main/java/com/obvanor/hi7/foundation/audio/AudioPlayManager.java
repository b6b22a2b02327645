/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports each end of
 * playback to one listener. playAudio tears down a player that is still live, then builds,
 * prepares and starts a new one synchronously. Completion, error, failure and stopPlay each
 * release the player and clear the current path. The public release flag records that the current
 * player has already been released, and each of these paths checks it before calling release().
 * Listener code 0 means a normal or forced end, and -1 means an error.
 */
package com.obvanor.hi7.foundation.audio;

import android.media.MediaPlayer;

import com.orhanobut.logger.Logger;

/**
 * 自定义封装MediaPlayer,主要实现播放完成回调.
 */
public class AudioPlayManager {
    private static AudioPlayManager instance;
    public boolean release = false;
    private MediaPlayer mediaPlayer;
    private String currentPath;
    private PlayerListener listener;

    public static AudioPlayManager getInstance() {
        synchronized (AudioPlayManager.class) {
            if (instance == null) {
                instance = new AudioPlayManager();
            }
        }
        return instance;
    }

    public String getCurrPlayPath() {
        return currentPath;
    }

    public void playAudio(String path) {
        try {
            // A player that is still live is stopped first, and the listener gets 0, so the
            // interrupted track is reported as ended before the new one starts.
            if (mediaPlayer != null && !release) {
                mediaPlayer.stop();
                mediaPlayer.release();
                if (listener != null) {
                    listener.onCompleted(0);
                }
                release = true;
            }

            currentPath = path;
            mediaPlayer = new MediaPlayer();
            release = false;
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the source is ready; any failure from here on lands in the
            // catch, which releases this new player and reports -1.
            mediaPlayer.prepare();
            mediaPlayer.start();
            release = false;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!release) {
                        mediaPlayer.release();
                    }
                    release = true;
                    if (listener != null) {
                        listener.onCompleted(0);
                    }

                    currentPath = null;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (!release) {
                        mediaPlayer.release();
                    }
                    release = true;

                    if (listener != null) {
                        listener.onCompleted(-1);
                    }
                    currentPath = null;
                    // Returning false makes MediaPlayer also call the completion listener, where
                    // the flag check skips a second release and the listener hears 0 after -1.
                    return false;
                }
            });
        } catch (Exception ex) {
            Logger.d("播放声音异常:" + ex.getMessage());
            if (mediaPlayer != null && !release) {
                mediaPlayer.release();
                release = true;
            }
            if (listener != null) {
                listener.onCompleted(-1);
            }
            currentPath = null;
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is told 0 even when nothing is playing, because it is called before the player
     * check.
     */
    public void stopPlay() {
        currentPath = null;
        if (listener != null) {
            listener.onCompleted(0);
        }

        if (mediaPlayer != null && !release) {
            mediaPlayer.stop();
            mediaPlayer.release();
            release = true;
        }
    }

    public interface PlayerListener {
        void onCompleted(int code);
    }
}
