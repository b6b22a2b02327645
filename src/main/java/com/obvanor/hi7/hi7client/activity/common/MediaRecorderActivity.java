/*
 * Records a short video from the camera into the media cache and lets the user play it back before
 * returning its path. The camera is opened when the preview surface is created; holding the record
 * button starts a MediaRecorder on the unlocked camera plus a progress timer, and releasing it or
 * reaching MAX_RECORD_MS stops recording. Recordings longer than 2000 ms switch to a preview with
 * a frame thumbnail, from where the play button plays the file on the same surface and the confirm
 * button returns the path with RESULT_OK. The flags stopped, playStarted and paused, together with
 * the camera and recorder fields, coordinate these steps, and releaseCamera and releaseRecorder
 * reset those fields to null.
 */
package com.obvanor.hi7.hi7client.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.io.Path;
import com.obvanor.hi7.foundation.widget.RecordingView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.Permissions;
import com.obvanor.hi7.hi7client.callback.VideoFrameUtils;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 视频录制界面
 */
public class MediaRecorderActivity extends ToolbarActivity implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {
    /**
     * Keys of the result extras; width and height are always sent as 480 and 640.
     */
    public static final String EXTRA_KEY_VIDEO_PATH = "path";
    public static final String EXTRA_KEY_VIDEO_WIDHT = "vWidth";
    public static final String EXTRA_KEY_VIDEO_HEIGHT = "vHeight";
    /**
     * Recording stops on its own once the progress timer's count reaches this many milliseconds.
     */
    private static final int MAX_RECORD_MS = 10000;

    private Handler handler = new Handler();
    private ImageView recordButton;
    private RecordingView progressBar;
    private TextView timeText;
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * Set by stopRecording so a running progress timer does not post its next tick.
     */
    private boolean stopped = false;
    /**
     * Advanced by 10 for each timer tick rather than read from a clock; the touch handler compares
     * it with 2000 to accept or reject a recording.
     */
    private int recordedTime = 0;
    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer player;
    /**
     * Index passed to Camera.open; 0 at start, replaced by the camera switch, and an index of 1
     * selects the 270 degree orientation hint.
     */
    private int cameraId = 0;
    private int playPosition = 0;
    /**
     * Once true, a recreated surface no longer reopens the camera, so playback can use the
     * surface.
     */
    private boolean playStarted;
    /**
     * True while playback is paused by the play button, so the next click resumes instead of
     * restarting.
     */
    private boolean paused;
    private LinearLayout recordLayout;
    private RelativeLayout imageContainer;
    private ImageView playButton, confirmButton, closeButton;
    private ImageView bgImage;
    /**
     * Toggled by each camera switch; true picks a back-facing camera, false a front-facing one.
     */
    private boolean useBackCamera = true;
    private int frameRate = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.chat_keyboard_more_video));
        setContentView(R.layout.activity_media_recorders);
        updateVirtualKeyHeight();
        // Stays the result unless the confirm button replaces it, so leaving by back or close
        // reports cancellation.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.add(0, R.id.menu_media_record_camera_change, 0, null);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.btn_vodeo_record_change_camera);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_media_record_camera_change) {
            // This switches between front-facing and back-facing cameras.
            updateNavigationButtons();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateVirtualKeyHeight() {
        recordLayout = (LinearLayout) findViewById(R.id.ll_mediarecorder);
        bgImage = (ImageView) findViewById(R.id.iv_media_recorder_bg);
        imageContainer = (RelativeLayout) findViewById(R.id.rl_media_recorder_img);
        closeButton = (ImageView) findViewById(R.id.iv_media_recorder_close);
        closeButton.setOnClickListener(this);
        confirmButton = (ImageView) findViewById(R.id.iv_media_recorder_confirm);
        confirmButton.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.iv_media_recorder_play);
        playButton.setOnClickListener(this);

        progressBar = (RecordingView) findViewById(R.id.progressBar);
        // The bar's maximum equals MAX_RECORD_MS, so the millisecond count from the timer is set
        // as progress directly.
        progressBar.setMax(MAX_RECORD_MS);
        timeText = (TextView) findViewById(R.id.tv_time);

        surfaceView = (SurfaceView) this.findViewById(R.id.video_surfaceview);
        surfaceView.setFocusable(true);
        surfaceHolder = surfaceView.getHolder();
        // Surface callbacks drive the camera: surfaceCreated opens it and surfaceDestroyed
        // releases camera and recorder.
        surfaceHolder.addCallback(this);
        // 设置Surface不需要维护自己的缓冲区
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        recordButton = (ImageView) findViewById(R.id.btn_recorder);
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            private long lastTouchTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // lastTouchTime is updated after every touch event, so a press within 500 ms
                    // of the previous event starts nothing; e.g. a release at t followed by a
                    // press at t+300 ms is ignored.
                    if (System.currentTimeMillis() - lastTouchTime > 500) {
                        recordLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        Logger.i("开始录制");
                        startRecording();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Without a running recorder, after an ignored press or a failed start, the
                    // release is not consumed and nothing is stopped.
                    if (recorder == null)
                        return false;
                    stopRecording();
                    // Only a recording longer than 2000 ms of counted time goes to preview; e.g. a
                    // release at 1500 shows the toast, restores the controls and reopens the
                    // camera for another try.
                    if (recordedTime > 2000) {
                        showPreview();
                    } else {
                        Toast.makeText(MediaRecorderActivity.this,
                                "录制时长过短，请重新录制", Toast.LENGTH_SHORT).show();
                        Logger.i("录制时长过短，请重新录制");
                        recordLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        openCamera(cameraId);
                    }
                }
                lastTouchTime = System.currentTimeMillis();
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        // player is created in surfaceCreated, so it is still null if the screen is left first.
        if (player != null && player.isPlaying()) {
            playPosition = player.getCurrentPosition();
            player.stop();
        }
        super.onPause();
        // Recording ends whenever the activity is paused; stopRecording does nothing if no
        // recorder is running.
        stopRecording();
    }

    @Override
    protected void onDestroy() {
        // The player is released only here; onPause only stops it.
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
        }
        super.onDestroy();
    }

    /**
     * 打开摄像头
     */
    private void openCamera(int cameraId) {
        // A camera this activity still holds is released first, so Camera.open does not fail on
        // it.
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open(cameraId);
            camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
        }

        // Any exception from open or getParameters left camera null, which shows the
        // capture_photo_008 message dialog instead of a preview.
        if (camera == null) {
            Permissions.showMessageDialog(null, Application.getInstance().getString(R.string.capture_photo_008));
        } else {
            findRightButtonItem();
            try {
                // Rotates the preview by 90 degrees for the portrait screen.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // unlock comes after startPreview so MediaRecorder can take the camera through
                // setCamera; releaseCamera locks it again before release.
                camera.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Configures the open camera: portrait orientation, continuous video focus when supported, the
     * preview size from pickPreviewSize, and a surface height that keeps that size's aspect ratio.
     */
    private void findRightButtonItem() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parms = camera.getParameters();
        parms.set("orientation", "portrait");
        List<String> supportedFocusModes = parms.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        int[] resSize = pickPreviewSize(parms);
        parms.setPreviewSize(resSize[0], resSize[1]);
        int surfaceViewWidth = surfaceView.getWidth();
        // Height is width times previewWidth / previewHeight because the preview is shown rotated;
        // e.g. width 1080 with 640x480 gives 1080 / 0.75 = 1440.
        int surfaceViewHeight = (int) (surfaceViewWidth / ((float) resSize[1] / resSize[0]));
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Layout params are replaced only when the height differs, so an unchanged size requests
        // no new layout.
        if (lp.height != surfaceViewHeight) {
            lp.width = surfaceViewWidth;
            lp.height = surfaceViewHeight;
            surfaceView.setLayoutParams(lp);
        }
        camera.setParameters(parms);
    }

    /**
     * Starts from 640x480 and replaces the choice with each supported size whose width exceeds the
     * current height and whose height exceeds the current width; e.g. 1280x720 replaces 640x480
     * (1280 > 480, 720 > 640), after which 1920x1080 does not (1080 is not above 1280). If no size
     * qualifies, 640x480 is returned.
     */
    private int[] pickPreviewSize(Camera.Parameters parms) {
        List<Camera.Size> allSupported = parms.getSupportedPreviewSizes();
        int[] resSize = new int[]{640, 480};
        for (Camera.Size size : allSupported) {
            if (size.width > resSize[1] && size.height > resSize[0]) {
                resSize[0] = size.width;
                resSize[1] = size.height;
            }
        }
        return resSize;
    }

    // 切换前后摄像头
    private void updateNavigationButtons() {
        // The flag flips before the search, so it stays flipped even when no camera faces the
        // requested way, and the current camera is then kept.
        useBackCamera = !useBackCamera;
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras(); // get cameras number
        // The first camera facing the requested way is reopened and the loop ends.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && useBackCamera
                    || cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !useBackCamera) {
                cameraId = camIdx;
                releaseCamera();
                openCamera(cameraId);
                break;
            }
        }
    }

    /**
     * 关闭摄像头
     */
    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared and the camera relocked before release, undoing the
            // unlock from openCamera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * 准备生成录制文件
     */
    private void prepareVideoFile() {
        // Files go to a video/ folder under the session's media cache directory, created if
        // missing.
        String dir = SessionManager.getInstance().getMediaCacheDirectory().concat("video/");
        Path.ensureDirectory(dir);
        videoFile = new File(dir + getVideoFileName());
    }

    @SuppressLint("SimpleDateFormat")
    public String getVideoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Names the file from the current time to the second, with an .mp4 suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'VIDEO'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".mp4";
    }

    /**
     * 启动视频录制
     */
    private void startRecorder() {
        // 当我们想要通过调用start（）开始录制视频时
        // //要求录像机以特定的顺序初始化，而如果不遵循正确的
        // 订单，我们MediaRecorder对象会抛出异常。
        try {
            // Without a target file nothing happens and recorder stays null, which startRecording
            // treats as a failed start.
            if (videoFile != null) {
                recorder = new MediaRecorder();
                recorder.reset();
                // The camera handed over here is the one unlocked in openCamera.
                if (camera != null)
                    recorder.setCamera(camera);
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder recorder, int what, int extra) {
                    }
                });
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                int recordingHeight = 640;
                int recordingWith = 480;
                // Records 640x480 frames at 819200 bits per second; the orientation hint below
                // turns them upright, matching the 480 wide and 640 high reported on confirm.
                recorder.setVideoSize(recordingHeight, recordingWith);
                recorder.setPreviewDisplay(surfaceHolder.getSurface());
                recorder.setVideoEncodingBitRate(819200);
                // Camera index 1 gets a 270 degree hint, any other index 90.
                if (cameraId == 1) {
                    recorder.setOrientationHint(270);
                } else {
                    recorder.setOrientationHint(90);
                }
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setOutputFile(videoFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();
            }
        } catch (Exception e) {
            // Setup failures are printed and the recorder is released, so no recording is running.
            e.printStackTrace();
            releaseRecorder();
        }
    }

    private void startProgressTimer() {
        // Resets the count and flag so each recording's progress starts at zero.
        recordedTime = 0;
        stopped = false;
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(recordedTime);
                // At the limit the timer stops recording and shows the preview itself; otherwise
                // it reposts every 10 ms until stopRecording sets stopped, e.g. after 1000 ticks
                // recordedTime is 10000 and the loop ends.
                if (recordedTime >= MAX_RECORD_MS) {
                    stopRecording();
                    showPreview();
                } else if (!stopped) {
                    recordedTime += 10;
                    handler.postDelayed(this, 10);
                }
            }
        };
        handler.post(progressTask);
    }

    /**
     * Hiding the surface view destroys its surface, which releases camera and recorder in
     * surfaceDestroyed; the preview image is a frame taken from the recorded file.
     */
    private void showPreview() {
        surfaceView.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);
        bgImage.setVisibility(View.VISIBLE);
        Bitmap bitmap = VideoFrameUtils.getVideoFrame(videoFile.getPath());
        bgImage.setImageBitmap(bitmap);
    }

    private void startRecording() {
        // A new file is named before each attempt.
        prepareVideoFile();
        try {
            startRecorder();
            // startRecorder catches its own errors and leaves recorder null, so the controls are
            // restored and no timer is started.
            if (recorder == null) {
                recordLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return;
            }
            startProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        // stopped is set before the recorder check so the timer halts even when no recorder is
        // running.
        stopped = true;
        if (recorder != null) {
            recorder.setOnErrorListener(null);
            recorder.setPreviewDisplay(null);
            recorder.setOnInfoListener(null);
            try {
                Logger.i("停止录制");
                // MediaRecorder.stop throws when no valid data has been recorded yet; the
                // exception is printed and the recorder is released anyway.
                recorder.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 释放 media recorder
     */
    private void releaseRecorder() {
        // Unlike stopRecording, this releases without calling stop; it runs after a failed setup
        // and when the surface goes away.
        if (recorder != null) {
            recorder.setOnErrorListener(null);
            try {
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recorder = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only before playback does a new surface create the player and open the camera; after
        // playStarted the surface is left to the player.
        if (!playStarted) {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            openCamera(cameraId); // 打开摄像头并将render相连
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the surface gone, neither camera preview nor recording can continue on it.
        releaseCamera();
        releaseRecorder();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_media_recorder_play:
                // Pauses while playing; otherwise shows the surface and either resumes a paused
                // player or starts playback from the file.
                if (player.isPlaying() && !paused) {
                    player.pause();
                    paused = true;
                    playButton.setImageResource(R.drawable.media_recorder_play);
                } else {
                    // playStarted is set before the surface is shown, so the surfaceCreated that
                    // follows does not reopen the camera.
                    playStarted = true;
                    bgImage.setVisibility(View.GONE);
                    surfaceView.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.media_recorder_stop);
                    if (paused) {
                        player.start();
                        paused = false;
                    } else {
                        try {
                            play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
            case R.id.iv_media_recorder_close:
                finish();
                break;
            case R.id.iv_media_recorder_confirm:
                Intent intent = new Intent();
                // Returns the recorded path with the frame size rotated to portrait.
                intent.putExtra(EXTRA_KEY_VIDEO_PATH, videoFile.getPath());
                intent.putExtra(EXTRA_KEY_VIDEO_WIDHT, 480);
                intent.putExtra(EXTRA_KEY_VIDEO_HEIGHT, 640);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    public void play() throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        // reset lets the same player be prepared again for a replay after completion; prepare is
        // synchronous, so start follows directly.
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDataSource(videoFile.getPath());
        player.setDisplay(surfaceHolder);
        player.prepare();
        player.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restores the play icon; paused stays false, so the next click replays from the start
        // through play().
        playButton.setImageResource(R.drawable.media_recorder_play);
    }

}
