/*
 * Plays a video from a URL in full screen with a MediaController, showing the toolbar for a few
 * seconds after a tap. The URL and a resume position come from the launch intent or, after
 * recreation, from the state written in onSaveInstanceState. A missing URL or a playback error
 * shows a toast and closes the screen two seconds later. Taps toggle between full screen without
 * toolbar and a visible toolbar that hides itself through hideControlsTask.
 */
package com.obvanor.hi7.hi7client.activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

public class VideoPlayerActivity extends ToolbarActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private static final String POSITION_KEY = "play_position";
    public static final String BUNDLE_KEY_URL = "play_url";

    private VideoView videoView;
    private ProgressBar loadingBar;

    private MediaController mediaController;
    private String playUrl;

    /**
     * Starts this screen through ActivityManager with the URL under BUNDLE_KEY_URL.
     */
    public static void play(String url) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_URL, url);
        ActivityManager.getActivityManager().startWithAction(".activity.common.VideoPlayer", intent);
    }

    @Override
    protected int getRootViewResId() {
        return R.layout.activity_immersive_mode_toolbar_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFoundationToolbar().setBackgroundColor(Color.TRANSPARENT);
        setStatusBarColor(Color.BLACK);
        setContentView(R.layout.activity_video_player);
        setFitsSystemWindows(false);

        ViewGroup.MarginLayoutParams toolbarLayoutParams = (ViewGroup.MarginLayoutParams) getToolbar().getLayoutParams();
        // The toolbar is pushed below the status bar because the layout no longer fits system
        // windows.
        toolbarLayoutParams.topMargin = getStatusBarHeight();
        getToolbar().setLayoutParams(toolbarLayoutParams);

        // Starts in full screen with the toolbar hidden.
        setControlsVisible(false);
        loadingBar = (ProgressBar) findViewById(R.id.video_player_loading);
        videoView = (VideoView) findViewById(R.id.video_player);
        videoView.requestFocus();
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setKeepScreenOn(true);
        videoView.setMediaController(mediaController);

        // Saved state wins over the intent so a recreated screen resumes at the saved position;
        // the intent carries no POSITION_KEY, so a fresh start seeks to 0.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else if (getIntent() != null) {
            readArguments(getIntent().getExtras());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position and URL are saved for readArguments to restore.
        outState.putInt(POSITION_KEY, videoView.getCurrentPosition());
        outState.putString(BUNDLE_KEY_URL, playUrl);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Any pending hide is cancelled on each tap before toggling, so the 3000 ms timeout
            // restarts from the latest tap.
            getRootView().removeCallbacks(hideControlsTask);
            if (isFullScreen()) {
                setControlsVisible(true);
            } else {
                setControlsVisible(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void readArguments(Bundle arguments) {
        playUrl = arguments.getString(BUNDLE_KEY_URL);
        int position = arguments.getInt(POSITION_KEY, 0);
        if (TextUtils.isEmpty(playUrl)) {
            ToastHelper.showToast(R.string.app_030);
            updateVirtualKeyHeight();
        } else {
            videoView.setVideoURI(Uri.parse(playUrl));
            // The seek is requested before preparation; VideoView applies it once the video is
            // prepared.
            videoView.seekTo(position);
        }
    }

    private void updateVirtualKeyHeight() {
        // Closes the screen after 2000 ms unless it is already finishing or destroyed by then.
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        }, 2000);
    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && !isDestroyed()) {
                setControlsVisible(false);
            }
        }
    };

    private void setControlsVisible(boolean visible) {
        if (visible) {
            fullScreen(false);
            showToolbar(true, true);
            // Showing controls leaves full screen and schedules the hide 3000 ms later.
            getRootView().postDelayed(hideControlsTask, 3000);
        } else {
            fullScreen(true);
            showToolbar(false, true);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the video is prepared.
        loadingBar.setVisibility(View.GONE);
        videoView.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastHelper.showToast(R.string.app_029);
        updateVirtualKeyHeight();
        // Returning true marks the error handled, so VideoView shows no error dialog of its own
        // and calls no completion listener.
        return true;
    }
}
