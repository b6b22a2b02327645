/*
 * Hosts an HTML work editor in a WebView and feeds it items from native pickers, recorders and
 * uploads. Clicks on the bottom bar and its popups start pickers, a voice recorder or a text
 * editor. Each result is uploaded through ConnectionManager, and onNetworkAction turns the
 * returned URLs into JSON commands passed to the page's CALL_HTML function. Voice recording is a
 * small state machine: long press to start, a Timer counting seconds, a Handler updating the
 * popup, and the touch-up branch choosing between keep and cancel. EventBus registration in
 * onCreate is paired with unregistering in onDestroy.
 */
package com.obvanor.hi7.hi7client.ui.works;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.events.VideoEvents;
import com.obvanor.hi7.hi7client.html.WebPreClientObject;
import com.obvanor.hi7.hi7client.activity.common.MediaRecorderActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.beanentity.MusicBean;
import com.obvanor.hi7.hi7client.ui.response.UploadFileResponse;
import com.obvanor.hi7.hi7client.ui.response.UploadMediaFileResponse;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;
import com.obvanor.hi7.hi7client.vocie.AudioManagerNew;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MypenBoxActivity2 extends BaseActivity {
    /**
     * Pixels the finger may move above or below the voice button before a drag counts as
     * cancelling, used by wantToCancle.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    /**
     * Longest recording in timer ticks; when the tick count reaches this value the handler calls
     * release on the recorder. It matches the progress bar maximum of 60 set for the speech popup.
     */
    private static final int MAXTIME = 60;
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;
    /**
     * Recording UI states; changeState only redraws when the state actually changes, so repeated
     * move events in the same zone cost nothing.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * True means the bottom tool layout is currently hidden; starts false, so the first click on
     * bt_bottom_vis hides it.
     */
    private boolean bottomVis = false;
    private ImageButton bt_bottom_vis;
    private EditText et_work_text;
    private LinearLayout ll_clear;
    private LinearLayout ll_new;
    private LinearLayout ll_cancle;
    private LinearLayout ll_musice;
    private LinearLayout ll_speech, ll_picture, ll_video, ll_text, ll_plug;
    private LinearLayout ll_more;
    /**
     * url is the page loaded at startup and the base passed to openLink; tag selects browse or
     * edit mode and must be present, since registerComponent calls equals on it.
     */
    private String url, tag;
    private ImageView img_left, img_right;
    private TextView img_two_right;
    private WebView mWebView;
    private View viewText, speech_view, screen_loading_layout, screen_bottom_layout;
    private View moreView;
    private LinearLayout ll_play_buttome;
    private TextView tv_time_tips;
    private ProgressBar mProgressBar;
    private Button btn_voice;
    private TextView tvTime;
    /**
     * Ticks since recording started, incremented on the Timer thread once a second and read by the
     * main-thread handler.
     */
    private int mTimeCount = 0;
    private AudioManagerNew mAudioManager;
    private Timer mTimer;
    private int mCurrentState = STATE_NORMAL;
    /**
     * isCanle is read by the recorder's finish listener: a finished recording is uploaded only
     * while it is false.
     */
    private boolean isRecording = false;
    private boolean isCanle;
    /**
     * Seconds considered recorded, always one less than mTimeCount; ACTION_UP keeps a recording
     * only when it reaches at least 0.9.
     */
    private float mTime;
    /**
     * Set only by the long-click listener, so ACTION_UP can tell a real recording from a short
     * tap.
     */
    private boolean mReady;
    private TextView tv_tips;
    private String workId;
    /**
     * Duration of the latest recording as a string, stored when a recording finishes or when
     * request 0x225 returns, and copied into the audio item's seconds field.
     */
    private String audioSeconds;
    private SNSApplication app;
    private MusicBean musicBean;
    /**
     * Filled by MyMusiclistCallback from the music list request; stays null until a successful
     * response arrives.
     */
    private List<MusicBean> musicBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SNSApplication) this.getApplication();
        setContentView(R.layout.screen_user_penbox);
        // Registration here is what lets onDataSynEvent receive VideoEvents; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        tag = this.getIntent().getStringExtra("tag");
        workId = this.getIntent().getStringExtra("workId");
        url = this.getIntent().getStringExtra("url");
        registerComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A value stored in the session under WXResponse is pushed to the page's dataBack function
        // on every resume while it stays non-empty. The string goes inside single quotes
        // unescaped, so it must not contain a single quote.
        String response = (String) Session.getSession().get("WXResponse");

        if (!StringTools.isNull(response)) {
            if (mWebView != null) {
                mWebView.loadUrl("javascript:dataBack('" + response + "')");
            }
        }
    }

    private void registerComponent() {
        img_left = (ImageView) findViewById(R.id.top_left_img);
        img_two_right = (TextView) findViewById(R.id.tv_right_two_img);
        bt_bottom_vis = (ImageButton) findViewById(R.id.bt_bottom_vis);
        img_left.setOnClickListener(new MyClickListerer());
        bt_bottom_vis.setOnClickListener(new MyClickListerer());
        img_two_right.setOnClickListener(new MyClickListerer());
        mWebView = (WebView) findViewById(R.id.webview);
        screen_loading_layout = findViewById(R.id.screen_loading_layout);
        screen_bottom_layout= findViewById(R.id.screen_bottom_layout);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        speech_view = inflate(R.layout.popupwindow_select_speech);
        et_work_text = (EditText) findViewById(R.id.et_work_text);
        // In browse mode only the WebView stays usable: the text box, bottom bar and toggle are
        // hidden and the tool rows are never looked up, so their fields stay null.
        if (tag.equals("browse")) {
            et_work_text.setVisibility(View.GONE);
            screen_bottom_layout.setVisibility(View.GONE);
            bt_bottom_vis.setVisibility(View.GONE);
        } else {
            ll_plug = (LinearLayout) findViewById(R.id.ll_plug);
            ll_picture = (LinearLayout) findViewById(R.id.ll_picture);
            ll_text = (LinearLayout) findViewById(R.id.ll_text);
            ll_video = (LinearLayout) findViewById(R.id.ll_video);
            ll_speech = (LinearLayout) findViewById(R.id.ll_speech);
            ll_more = (LinearLayout) findViewById(R.id.ll_more);
            bt_bottom_vis.setOnClickListener(new MyClickListerer());
            ll_plug.setOnClickListener(new MyClickListerer());
            ll_picture.setOnClickListener(new MyClickListerer());
            ll_text.setOnClickListener(new MyClickListerer());
            ll_video.setOnClickListener(new MyClickListerer());
            ll_speech.setOnClickListener(new MyClickListerer());
            ll_more.setOnClickListener(new MyClickListerer());
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyWordDetailActivity.openLink(MypenBoxActivity2.this, view, MypenBoxActivity2.this.url, url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgressDialog(100);
                // The page must define a global init function; it is called after each page
                // finishes loading, including pages reached by goBack.
                view.loadUrl("javascript:init();");//注意调用的JS方法名要对应上
                view.requestFocus();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with closeProgressDialog in onPageFinished, so the progress dialog is
                // shown for each page load.
                showProgressDialog(100);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        // 不缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The page reaches native code through the WebViewFunc object, which is given this
        // activity and the workId from the intent.
        mWebView.addJavascriptInterface(new WebPreClientObject(this, workId), "WebViewFunc");
        // With no url extra nothing is loaded, and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    class MyClickListerer implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            JSONObject jsonObject;
            switch (v.getId()) {
                case R.id.top_left_img:
                    // The back button starts the screenshot upload and then finishes the activity
                    // without waiting for the upload result.
                    saveWork();
                    finish();
                    break;
                case R.id.tv_right_two_img://右边第二个下一步
                    saveWork();
                    break;
                // Each editor command is a JSON object with type and commamd keys, sent as the
                // single-quoted argument of CALL_HTML.
                case R.id.ll_plug://插入模板
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "plugin");
                        jsonObject.put("commamd", "additem");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject.toString() + "')");
                    break;
                // Clear and new send the same clean/options command; only clear also calls
                // popDismiss.
                case R.id.ll_clear://清空模板
                    JSONObject jsonObject3 = new JSONObject();
                    try {
                        jsonObject3.put("type", "clean");
                        jsonObject3.put("commamd", "options");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject3.toString() + "')");
                    popDismiss();
                    break;
                case R.id.ll_cancle://取消
                    popDismiss();
                    break;
                case R.id.ll_new://新增模板
                    JSONObject jsonObject4 = new JSONObject();
                    try {
                        jsonObject4.put("type", "clean");
                        jsonObject4.put("commamd", "options");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject4.toString() + "')");
                    break;
                case R.id.ll_musice://背景音乐
                    // Three requests go out here: a direct OkHttp GET whose answer fills
                    // musicBeanList, and two ConnectionManager requests. The setBgsound command is
                    // sent to the page right away, without waiting for any of them.
                    OkHttpUtils.get().url(ConnectionManager.SERVER_HOST + "/playTemplate/getMusicList.action").build().execute(new MyMusiclistCallback());
                    ConnectionManager.getInstance().requestgetMusicList(MypenBoxActivity2.this);
                    ConnectionManager.getInstance().requestgetMusicInfo("",MypenBoxActivity2.this);

                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("type", "setBgsound");
                        jsonObject2.put("commamd", "options");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject2.toString() + "')");
                    break;
                case R.id.ll_text:
                    et_work_text.setVisibility(View.VISIBLE);
                    et_work_text.setFocusable(true);
                    et_work_text.requestFocus();
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new listener replaces the previous one on each click, so only one is ever
                    // attached.
                    et_work_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Submission fires on the Done or Send action, or on an Enter key-down
                            // from a hardware keyboard; event is null for soft keyboard actions,
                            // hence the null check.
                            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                                String text = et_work_text.getText().toString();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("commamd", "additem");
                                    jsonObject.put("type", "text");
                                    jsonObject.put("value", text);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // 转义后再放入JS单引号字符串
                                String script = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");
                                mWebView.loadUrl("javascript:CALL_HTML('" + script + "')");
                                et_work_text.setVisibility(View.GONE);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            // Returning false lets the editor run its default action as well.
                            return false;
                        }
                    });
                    break;
                case R.id.ll_picture:
                    intent = new Intent(MypenBoxActivity2.this, PhotoSingleActivity.class);
                    // Request code 0x224 routes the picked image to the picture branch of
                    // onActivityResult.
                    startActivityForResult(intent, 0x224);
                    break;
                case R.id.ll_speech:
                    // The speech popup is inflated again on each click, so btn_voice, the progress
                    // bar and the time views always refer to the newest popup.
                    speech_view = inflate(R.layout.popupwindow_select_speech);
                    btn_voice = (Button) speech_view.findViewById(R.id.btn_voice);
                    mProgressBar = (ProgressBar) speech_view.findViewById(R.id.progressBar);
                    mProgressBar.setMax(60);
                    tvTime = (TextView) speech_view.findViewById(R.id.tv_time);
                    tv_time_tips = (TextView) speech_view.findViewById(R.id.tv_time_tips);
                    btn_voice.setOnClickListener(new MyClickListerer());
                    mAudioManager = AudioManagerNew.getInstance(app.getMeidoPath());
                    showPopupWindow(ll_more, speech_view);
                    btn_voice.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press starts recording: it marks the press as ready, clears
                            // isCanle, prepares the recorder and starts the one-second timer.
                            // Returning false lets the touch stream go on to the touch listener.
                            mReady = true;
                            isCanle = false;
                            mAudioManager.prepareAudio();
                            isRecording = true;
                            startTimer();
                            return false;
                        }
                    });
                    btn_voice.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            switch (action) {
                                // ACTION_DOWN only switches the UI to recording; recording itself
                                // starts with the long click.
                                case MotionEvent.ACTION_DOWN:
                                    changeState(STATE_RECORDING);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    if (isRecording) {
                                        // Dragging outside the button's cancel zone switches to
                                        // STATE_WANT_TO_CANCEL, and dragging back switches to
                                        // STATE_RECORDING; this state decides the outcome on
                                        // release.
                                        if (wantToCancle(x, y)) {
                                            changeState(STATE_WANT_TO_CANCEL);
                                        } else {
                                            changeState(STATE_RECORDING);
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                    }
                                    // A release before the long press fires has no recording to
                                    // handle; the flags are reset and the event goes to the
                                    // button's own handler, so a normal click still works.
                                    if (!mReady) {
                                        reset();
                                        return v.onTouchEvent(event);
                                    }
                                    // The timer's first tick runs at once and sets mTime to 0, and
                                    // the next tick a second later sets it to 1. A release before
                                    // that second tick gives mTime 0 and cancels the recording.
                                    if (!isRecording || mTime < 0.9f) {
                                        mAudioManager.cancel();
                                        popDismiss();
                                    } else if (mCurrentState == STATE_RECORDING) {//正常录制结束
                                        mAudioManager.release();
                                    } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
                                        mAudioManager.cancel();
                                        popDismiss();
                                    }
                                    // reset runs on every release after a long press, returning
                                    // all flags to their start values and the UI to STATE_NORMAL.
                                    reset();//回复标志位
                                    break;
                            }
                            return false;
                        }
                    });
                    mAudioManager.setAudioRecoderOnFinshListener(new AudioManagerNew.AudioRecoderOnFinshListener() {
                        /**
                         *录音成功后调用，上传录音
                         */
                        @Override
                        public void onFinish(long second, String path) {
                            // A recording is uploaded only when the path is non-empty, isCanle is
                            // false and the duration is positive; the duration is kept in
                            // audioSeconds for the audio item built after the upload.
                            if (!StringTools.isNull(path) && !isCanle) {
                                if (second > 0) {
                                    audioSeconds = second + "";
                                    tv_tips.setText("资源上传中...");
                                    screen_loading_layout.setVisibility(View.VISIBLE);
                                    ConnectionManager.getInstance().requestUpLoadH5AudioFiles(CommuConst.SessionId, new File(path), MypenBoxActivity2.this);
                                    popDismiss();
                                }
                            }
                        }
                    });
                    break;
                case R.id.ll_video:
                    intent = new Intent(MypenBoxActivity2.this, MediaRecorderActivity.class);
                    // Request code 0x123 returns the recorded video path; VideoEvents through
                    // onDataSynEvent is a second route to the same video upload.
                    startActivityForResult(intent, 0x123);
                    break;

                case R.id.ll_more:
                    // The more popup is inflated on each click, and its rows reuse this listener,
                    // so their ids are handled by the cases above.
                    moreView = inflate(R.layout.popupwindow_work_createmore);
                    showPopupWindow(ll_more, moreView);
                    ll_clear = (LinearLayout) moreView.findViewById(R.id.ll_clear);
                    ll_new = (LinearLayout) moreView.findViewById(R.id.ll_new);
                    ll_cancle = (LinearLayout) moreView.findViewById(R.id.ll_cancle);
                    ll_musice = (LinearLayout) moreView.findViewById(R.id.ll_musice);
                    ll_clear.setOnClickListener(new MyClickListerer());
                    ll_new.setOnClickListener(new MyClickListerer());
                    ll_cancle.setOnClickListener(new MyClickListerer());
                    ll_musice.setOnClickListener(new MyClickListerer());
                    break;
                case R.id.bt_bottom_vis:
                    // bottomVis records the current state, and each click flips it along with the
                    // layout's visibility and the toggle's icon.
                    if (bottomVis == true) {
                        screen_bottom_layout.setVisibility(View.VISIBLE);
                        bt_bottom_vis.setBackgroundResource(R.mipmap.play_more3);
                        bottomVis = false;
                    } else {
                        screen_bottom_layout.setVisibility(View.GONE);
                        bt_bottom_vis.setBackgroundResource(R.mipmap.play_more2);
                        bottomVis = true;
                    }

                    break;

            }
        }
    }

    /**
     * Called after each press ends; because it goes through changeState, it also sets isCanle to
     * true.
     */
    private void reset() {
        isRecording = false;
        mTime = 0;
        mTimeCount = 0;
        mReady = false;
        changeState(STATE_NORMAL);

    }

    /**
     * Cancel zone: x outside 0 to the button width, or y more than DISTANCE_Y_CANCEL above the top
     * or below the bottom. For a 200 by 100 button, y = -60 cancels, while y = -40 and y = 140 do
     * not.
     */
    private boolean wantToCancle(int x, int y) {
        if (x < 0 || x > btn_voice.getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > btn_voice.getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    /**
     * Every branch sets isCanle to true, and only onLongClick sets it to false. Since an unchanged
     * state returns early, a press that stays in STATE_RECORDING keeps the false value from the
     * long click.
     */
    private void changeState(int state) {
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {
                case STATE_NORMAL:
                    isCanle = true;
                    btn_voice.setBackgroundResource(R.mipmap.voice_transcribe);
                    break;
                case STATE_RECORDING:
                    isCanle = true;
                    tv_time_tips.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.VISIBLE);
                    tv_time_tips.setTextColor(getResources().getColor(R.color.font_color_b3bdc8));
                    tvTime.setTextColor(getResources().getColor(R.color.font_color_yellow456));
                    btn_voice.setBackgroundResource(R.mipmap.voice_voice);
                    if (isRecording) {
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    isCanle = true;
                    tv_time_tips.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.VISIBLE);
                    tv_time_tips.setTextColor(getResources().getColor(R.color.font_color_black50f));
                    tvTime.setTextColor(getResources().getColor(R.color.font_color_black50f));
                    btn_voice.setBackgroundResource(R.mipmap.voice_delete);
                    break;
            }
        }
    }
    /*
     *开启计时器
     */

    private void startTimer() {
        // The task first runs at once and then every 1000 ms on the Timer's own thread, so UI work
        // is passed to the handler; a new Timer is made for each recording and cancelled on
        // ACTION_UP.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCount++;
                mTime = mTimeCount - 1;
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /*
     *用handle更新控件
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressBar.setProgress(mTimeCount);
            // In the last ten ticks before MAXTIME a 0 is prefixed: 45 shows as (45) and 55 as
            // (055).
            if ((MAXTIME - mTimeCount) < 10) {
                tvTime.setText("(" + "0" + mTimeCount + ")");
            } else {
                tvTime.setText("(" + mTimeCount + ")");
            }
            // At exactly 60 ticks the recorder is released, ending the recording the same way as a
            // normal release.
            if (mTimeCount == MAXTIME) {
                mAudioManager.release();
            }
        }
    };

    /**
     * 保存作品截图并上传
     */
    private void saveWork() {
        // The loading overlay stays visible until onNetworkAction hides it; if saving the
        // screenshot throws, no request is sent and the overlay stays up.
        tv_tips.setText("作品提交中...");
        screen_loading_layout.setVisibility(View.VISIBLE);
        Bitmap capBitmap = BitmapUtil.shot(this, mWebView);
        String capFileName = "";
        try {
            capFileName = BitmapUtil.saveCaptureBitmap(capBitmap);
            File capFile = new File(capFileName);
            // The screenshot goes up under the field name capFile, separate from the picture
            // upload, which uses the name file.
            ConnectionManager.getInstance().requestUpLoadH5Files("capFile", capFile, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveWork(String workeName) {
        // Sends the save request with the given name and the flag "1", then shows a title dialog;
        // its confirm button dismisses the dialog and sends the save command to the page.
        ConnectionManager.getInstance().requestSaveWorke(CommuConst.SessionId, null, workeName.toString(), this, "1");
        final Dialog builder = new Dialog(MypenBoxActivity2.this, R.style.tips_dialog);
        builder.setContentView(R.layout.tips_dialog);
        TextView title = (TextView) builder.findViewById(R.id.dialog_title);
        final EditText etcontent = (EditText) builder.findViewById(R.id.dialog_content);
        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        title.setText("给你的作品设置个标题吧！");
        confirm_btn.setText("确定");
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                etcontent.getText().toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "save");
                    jsonObject.put("commamd", "options");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject.toString() + "')");
            }
        });
        builder.show();
    }

    public class MyMusiclistCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e) {
        }
        @Override
        public void onResponse(String response) {
            // Expects an object with a success flag and the list under result.result; any other
            // shape throws JSONException, which is printed, and the list is left as it was.
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("result");
                    musicBeanList=  JSON.parseArray(jsonArray.toString(),MusicBean.class);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackAction() {
        // Back first walks the WebView's history and leaves the screen only when no earlier page
        // remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackAction();
        }
    }

    //视频录制结束返回，单独处理返回数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(VideoEvents event) {
        // Posted on the main thread, so it can show the overlay directly; an empty message is
        // ignored.
        String mUrl = event.getMsg();
        if (!TextUtils.isEmpty(mUrl)) {
            tv_tips.setText("资源上传中...");
            screen_loading_layout.setVisibility(View.VISIBLE);
            ConnectionManager.getInstance().requestUpLoadVideoInDynamic(CommuConst.SessionId, new File(mUrl), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers do nothing. For RESULT_OK the overlay is shown first, and in the
        // picture branch the compress-failure return hides it again.
        if (resultCode == Activity.RESULT_OK) {
            tv_tips.setText("资源上传中...");
            screen_loading_layout.setVisibility(View.VISIBLE);
            File file;
            if (requestCode == 0x224) {
                ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
                // Only the first selected image is used.
                file = new File(list.get(0).path);
                if (file.exists()) {
                    Log.i("roman1", file.length() + "/");
                    // The compressed copy is written to a temp PNG named after the current time in
                    // milliseconds, so each pick gets its own file; if saving throws, picFileName
                    // keeps that generated path.
                    String picFileName = FileHandler.getInstance().getRootPath() + "/hi7/cache/temp/" + System.currentTimeMillis() + ".png";
                    Bitmap compressBitmap = BitmapUtil.compressBitmapByUri(list.get(0).path);
                    if (compressBitmap == null) {
                        showToast("文件损坏，无法上传");
                        screen_loading_layout.setVisibility(View.GONE);
                        return;
                    }
                    try {
                        picFileName = BitmapUtil.saveMyBitmap(compressBitmap, picFileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The bitmap is recycled once written, since only the saved file is uploaded.
                    compressBitmap.recycle();
                    file = new File(picFileName);
                    Log.i("roman2", file.length() + "/");
                    ConnectionManager.getInstance().requestUpLoadH5Files("file", file, this);
                }
                return;
            } else if (requestCode == 0x123) {
                String mUrl = data.getStringExtra("path");
                if (!TextUtils.isEmpty(mUrl)) {
                    ConnectionManager.getInstance().requestUpLoadVideoInDynamic(CommuConst.SessionId, new File(mUrl), this);
                }
            } else if (requestCode == 0x225) {
                // This result must carry seconds as a decimal string and a path; a non-numeric
                // seconds value makes parseInt throw.
                audioSeconds = data.getStringExtra("seconds");
                String path = data.getStringExtra("path");
                if (Integer.parseInt(audioSeconds) > 0) {
                    ConnectionManager.getInstance().requestUpLoadH5AudioFiles(CommuConst.SessionId, new File(path), this);
                }
            }
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        super.onNetworkAction(cmd, response);
        // Command 2001 is read as a media upload and becomes a video item. Every other command is
        // cast to UploadFileResponse, so it must carry that type, and its URL becomes an image or
        // audio item, or the work cover.
        if (cmd == 2001) {
            UploadMediaFileResponse res = (UploadMediaFileResponse) response;
            if (res.getSuccess()) {
                JSONObject jsonObject = getJsonObjectData(res);
                mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject.toString() + "')");
            }
        } else {
            UploadFileResponse res = (UploadFileResponse) response;
            if (res.getSuccess()) {
                if (cmd == 2008) {
                    JSONObject jsonObject = getJsonObjectArray(res, "pic");
                    mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject.toString() + "')");
                } else if (cmd == 2009) {
                    // The uploaded screenshot's URL is stored as workFaceImg before the save
                    // command is sent to the page.
                    String workFaceImg=res.url;
                    sharedPreferencesUtil.setworkFaceImg(workFaceImg);
                    JSONObject jsonObject5 = new JSONObject();
                    try {
                        jsonObject5.put("type", "save");
                        jsonObject5.put("commamd", "options");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject5.toString() + "')");
                } else if (cmd == 2004) {
                    JSONObject jsonObject = getJsonObjectArray(res, "audio");
                    mWebView.loadUrl("javascript:CALL_HTML('" + jsonObject.toString() + "')");
                }
            }
        }
        // Runs for every command and every outcome, so any upload, failed or not, hides the
        // overlay.
        screen_loading_layout.setVisibility(View.GONE);
    }

    @NonNull
    private JSONObject getJsonObjectArray(UploadFileResponse res, String type) {
        String path = res.url;
        if (!TextUtils.isEmpty(path)) {
            Log.i("MyPenBox", path);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commamd", "additem");
            if (type.equals("audio")) {
                jsonObject.put("type", "audio");
                jsonObject.put("seconds", audioSeconds);
                jsonObject.put("mediaUrl", path);
            } else {
                jsonObject.put("type", "image");
                jsonObject.put("pictUrl", path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @NonNull
    private JSONObject getJsonObjectData(UploadMediaFileResponse res) {
        String mediaUrl = res.mediaUrl;
        String picUrl = res.picUrl;
        if (!TextUtils.isEmpty(mediaUrl)) {
            Log.i("roman", mediaUrl);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "video");
            jsonObject.put("commamd", "additem");
            jsonObject.put("mediaUrl", mediaUrl);
            jsonObject.put("pictUrl", picUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //获取WebView的绘图缓存
    private Bitmap captureWebViewVisibleSize(WebView webView) {
        // Returns the view's current drawing cache as is.
        return webView.getDrawingCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, so no VideoEvents are delivered after destroy.
        EventBus.getDefault().unregister(this);
    }
}
