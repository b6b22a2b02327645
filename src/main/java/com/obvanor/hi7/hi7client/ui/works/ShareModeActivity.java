/*
 * Lets the user pick how a work is shared (a limited number of views, a limited time, or a
 * question the viewer must answer) and sends that choice to the server. One click listener serves
 * both the screen's views and every popup it opens, dispatching on view id. Each branch writes the
 * shared fields authType and anwser, and sendMode later reads them. A mode header must be tapped
 * before its popup rows exist and are wired. On a successful update the screen opens
 * ShareThirdActivity with the url it was started with.
 */
package com.obvanor.hi7.hi7client.ui.works;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravobex.studio.net.okhttp.OkHttpUtils;
import com.bravobex.studio.net.okhttp.callback.StringCallback;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;
import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.utils.AndroidBug5497Workaround;

import okhttp3.Call;

/**
 * 分享作品：选择分享形式
 */
public class ShareModeActivity extends SNavigationActivity {
    private TextView curModeTv;
    private TextView modeBriefTv;
    private TextView numModeTv;
    private TextView questionModeTv;
    private TextView timeModeTv;
    private Button sureBtn;
    private View screen_loading_layout;

    private EditText et_questions;
    private TextView tv_questions;
    private EditText et_answer;
    private Button btn_ok;
    /**
     * Popup content views, re-inflated on every tap that opens them, so each reference points at
     * the most recently shown popup.
     */
    private View viewQeuSelect;
    private View viewQue;
    private View viewNum;
    private View viewTime;

    /**
     * Rows inside the count and time popups; they are looked up and given the click listener only
     * after the matching popup is inflated.
     */
    private LinearLayout ll_share_num1, ll_share_num5, ll_share_num10, ll_share_num24;
    private LinearLayout ll_share_time, ll_share_time1, ll_share_time2, ll_share_time5, ll_share_time24;

    /**
     * workId and url come from the starting Intent in onCreate; workId is sent to the server, url
     * is only forwarded to ShareThirdActivity.
     */
    private String workId;
    private String url;
    /**
     * Share mode code sent as authType: "1" count-limited, "2" time-limited, "3" question; null
     * until a mode header or option is tapped, and sendMode refuses to send while it is empty.
     */
    private String authType;
    /**
     * Value sent as authContent: a count as a decimal string, a duration in milliseconds, or
     * "question-answer"; every mode header resets it to "", so a value picked under one mode is
     * never sent with another.
     */
    private String anwser;

    private SNSApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mode);
        AndroidBug5497Workaround.assistActivity(this);
        mApp = (SNSApplication) getApplication();

        workId = getIntent().getStringExtra("workId");
        url = getIntent().getStringExtra("url");
        registerHeadComponent();

        setHeadTitle("分享形式");
        registerComponent();
    }

    /**
     * Binds the main screen views and routes all their clicks to clickListener; popup rows are
     * bound later, when their popup is opened.
     */
    private void registerComponent() {
        screen_loading_layout = findViewById(R.id.screen_loading_layout);
        curModeTv = (TextView) findViewById(R.id.tv_cur_mode);
        modeBriefTv = (TextView) findViewById(R.id.tv_mode_tip);
        numModeTv = (TextView) findViewById(R.id.tv_mode_num);
        questionModeTv = (TextView) findViewById(R.id.tv_mode_question);
        timeModeTv = (TextView) findViewById(R.id.tv_mode_time);
        sureBtn = (Button) findViewById(R.id.btn_sure);

        curModeTv.setOnClickListener(clickListener);
        modeBriefTv.setOnClickListener(clickListener);
        numModeTv.setOnClickListener(clickListener);
        questionModeTv.setOnClickListener(clickListener);
        timeModeTv.setOnClickListener(clickListener);
        sureBtn.setOnClickListener(clickListener);
    }

    /**
     * Single dispatcher for the main screen and all popups; branches never call each other, they
     * only update the fields, the mode text views and the popups.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // A mode header relabels the current mode, clears anwser, turns the chosen header
                // black and the other two gray, then opens that mode's option popup.
                case R.id.tv_mode_num:
                    curModeTv.setText("限次模式");
                    modeBriefTv.setText(R.string.share_mode_num);
                    authType = "1";
                    anwser = "";
                    numModeTv.setTextColor(Color.parseColor("#000000"));
                    questionModeTv.setTextColor(Color.parseColor("#aaaaaa"));
                    timeModeTv.setTextColor(Color.parseColor("#aaaaaa"));

                    viewNum = inflate(R.layout.popupwindow_work_answer_num);
                    showPopupWindow(v, viewNum);

                    // Rows are found in the view just inflated, so listeners attach to the popup
                    // that is actually showing.
                    ll_share_num1 = (LinearLayout) viewNum.findViewById(R.id.ll_share_num1);
                    ll_share_num5 = (LinearLayout) viewNum.findViewById(R.id.ll_share_num5);
                    ll_share_num10 = (LinearLayout) viewNum.findViewById(R.id.ll_share_num10);
                    ll_share_num24 = (LinearLayout) viewNum.findViewById(R.id.ll_share_num24);

                    ll_share_num1.setOnClickListener(clickListener);
                    ll_share_num5.setOnClickListener(clickListener);
                    ll_share_num10.setOnClickListener(clickListener);
                    ll_share_num24.setOnClickListener(clickListener);
                    break;

                case R.id.tv_mode_question:
                    curModeTv.setText("答题模式");
                    modeBriefTv.setText(R.string.share_mode_question);
                    authType = "3";
                    anwser = "";
                    questionModeTv.setTextColor(Color.parseColor("#000000"));
                    numModeTv.setTextColor(Color.parseColor("#aaaaaa"));
                    timeModeTv.setTextColor(Color.parseColor("#aaaaaa"));
                    viewQue = inflate(R.layout.popupwindow_work_answer_question);
                    showPopupWindow(v, viewQue);

                    tv_questions = (TextView) viewQue.findViewById(R.id.tv_questions);
                    et_questions = (EditText) viewQue.findViewById(R.id.et_questions);
                    et_answer = (EditText) viewQue.findViewById(R.id.et_answer);
                    btn_ok = (Button) viewQue.findViewById(R.id.btn_ok);

                    // Preset-question layout: the free-text question box is hidden and
                    // tv_questions acts as the entry to the question picker.
                    et_questions.setVisibility(View.GONE);

                    tv_questions.setOnClickListener(clickListener);
                    et_answer.setOnClickListener(clickListener);
                    btn_ok.setOnClickListener(clickListener);
                    break;

                case R.id.tv_mode_time:
                    curModeTv.setText("限时模式");
                    modeBriefTv.setText(R.string.share_mode_time);
                    authType = "2";
                    anwser = "";
                    timeModeTv.setTextColor(Color.parseColor("#000000"));
                    numModeTv.setTextColor(Color.parseColor("#aaaaaa"));
                    questionModeTv.setTextColor(Color.parseColor("#aaaaaa"));
                    viewTime = inflate(R.layout.popupwindow_work_answertime);
                    showPopupWindow(v, viewTime);

                    ll_share_time = (LinearLayout) viewTime.findViewById(R.id.ll_share_time);
                    ll_share_time1 = (LinearLayout) viewTime.findViewById(R.id.ll_share_time1);
                    ll_share_time2 = (LinearLayout) viewTime.findViewById(R.id.ll_share_time2);
                    ll_share_time5 = (LinearLayout) viewTime.findViewById(R.id.ll_share_time5);
                    ll_share_time24 = (LinearLayout) viewTime.findViewById(R.id.ll_share_time24);

                    ll_share_time.setOnClickListener(clickListener);
                    ll_share_time1.setOnClickListener(clickListener);
                    ll_share_time2.setOnClickListener(clickListener);
                    ll_share_time5.setOnClickListener(clickListener);
                    ll_share_time24.setOnClickListener(clickListener);
                    break;

                // Count options store the count itself as text, e.g. the second row gives anwser
                // "5" and shows "5次".
                case R.id.ll_share_num1:
                    authType = "1";
                    anwser = "1";
                    modeBriefTv.setText("1次");
                    popDismiss();
                    break;

                case R.id.ll_share_num5:
                    authType = "1";
                    anwser = "5";
                    modeBriefTv.setText("5次");
                    popDismiss();
                    break;

                case R.id.ll_share_num10:
                    authType = "1";
                    anwser = "10";
                    modeBriefTv.setText("10次");
                    popDismiss();
                    break;

                case R.id.ll_share_num24:
                    authType = "1";
                    anwser = "24";
                    modeBriefTv.setText("24次");
                    popDismiss();
                    break;

                // time-limited mode: values are durations in milliseconds
                case R.id.ll_share_time:
                    // Half an hour is 30 × 60 × 1000 = 1800000 ms.
                    modeBriefTv.setText("半小时");
                    authType = "2";
                    anwser = "1800000";
                    popDismiss();
                    break;

                case R.id.ll_share_time1:
                    modeBriefTv.setText("1小时");
                    authType = "2";
                    anwser = "3600000";
                    popDismiss();
                    break;

                case R.id.ll_share_time2:
                    modeBriefTv.setText("2小时");
                    authType = "2";
                    anwser = "7200000";
                    popDismiss();
                    break;

                case R.id.ll_share_time5:
                    modeBriefTv.setText("5小时");
                    authType = "2";
                    anwser = "18000000";
                    popDismiss();
                    break;

                // 24 hours is 24 × 3600000 = 86400000 ms, the largest duration offered.
                case R.id.ll_share_time24:
                    modeBriefTv.setText("24小时");
                    authType = "2";
                    anwser = "86400000";
                    popDismiss();
                    break;


                case R.id.tv_questions:
                    viewQeuSelect = inflate(R.layout.popupwindow_work_select_question);
                    // Inside the anonymous class, this is the listener itself, the same object as
                    // clickListener, so picker taps come back to this switch.
                    viewQeuSelect.findViewById(R.id.tv_questions1).setOnClickListener(this);
                    viewQeuSelect.findViewById(R.id.tv_questions2).setOnClickListener(this);
                    viewQeuSelect.findViewById(R.id.btn_custom).setOnClickListener(this);


                    showPopupWindow(v, viewQeuSelect);
                    break;

                // Picking a preset question opens a fresh question popup, replaces the field
                // references with its views, and puts the preset text into tv_questions so btn_ok
                // reads it instead of et_questions.
                case R.id.tv_questions1:
                    authType = "3";

                    viewQue = inflate(R.layout.popupwindow_work_answer_question);
                    showPopupWindow(v, viewQue);


                    tv_questions = (TextView) viewQue.findViewById(R.id.tv_questions);
                    et_questions = (EditText) viewQue.findViewById(R.id.et_questions);
                    et_answer = (EditText) viewQue.findViewById(R.id.et_answer);
                    btn_ok = (Button) viewQue.findViewById(R.id.btn_ok);

                    et_questions.setVisibility(View.GONE);
                    tv_questions.setText("猜我今天穿什么颜色的内衣");

                    tv_questions.setOnClickListener(clickListener);
                    et_answer.setOnClickListener(clickListener);
                    btn_ok.setOnClickListener(clickListener);
                    break;

                case R.id.tv_questions2:
                    authType = "3";

                    viewQue = inflate(R.layout.popupwindow_work_answer_question);
                    showPopupWindow(v, viewQue);


                    tv_questions = (TextView) viewQue.findViewById(R.id.tv_questions);
                    et_questions = (EditText) viewQue.findViewById(R.id.et_questions);
                    et_answer = (EditText) viewQue.findViewById(R.id.et_answer);
                    btn_ok = (Button) viewQue.findViewById(R.id.btn_ok);

                    et_questions.setVisibility(View.GONE);
                    tv_questions.setText("猜我喜欢谁");

                    tv_questions.setOnClickListener(clickListener);
                    et_answer.setOnClickListener(clickListener);
                    btn_ok.setOnClickListener(clickListener);
                    break;

                // Custom question: tv_questions is hidden and et_questions stays visible; only
                // btn_ok is wired, since there is no picker to reopen from this popup.
                case R.id.btn_custom:
                    authType = "3";
                    viewQue = inflate(R.layout.popupwindow_work_answer_question);
                    showPopupWindow(v, viewQue);


                    tv_questions = (TextView) viewQue.findViewById(R.id.tv_questions);
                    et_questions = (EditText) viewQue.findViewById(R.id.et_questions);
                    et_answer = (EditText) viewQue.findViewById(R.id.et_answer);
                    btn_ok = (Button) viewQue.findViewById(R.id.btn_ok);

                    tv_questions.setVisibility(View.GONE);
                    btn_ok.setOnClickListener(clickListener);
                    break;

                // Tapping the answer box only re-marks question mode; typing is handled by the
                // EditText itself.
                case R.id.et_answer:
                    authType = "3";
                    break;

                // Reads the question and answer from the last inflated question popup; on a
                // missing question or answer it shows a toast and returns, leaving the popup open.
                case R.id.btn_ok:
                    authType = "3";
                    String questions = tv_questions.getText().toString();
                    // placeholder text means no preset question was picked, use the custom one
                    if ("选择问题".equals(questions)) {
                        questions = et_questions.getText().toString();
                    }
                    if (TextUtils.isEmpty(questions)) {
                        showToast("请设置问题");
                        return;
                    }
                    String answer = et_answer.getText().toString();
                    if (TextUtils.isEmpty(answer)) {
                        showToast("请设置问题答案");
                        return;
                    }
                    // E.g. question "猜我喜欢谁" with answer "x" gives anwser "猜我喜欢谁-x", which is also
                    // shown as the mode summary.
                    anwser = questions + "-" + answer;
                    modeBriefTv.setText(anwser);

                    popDismiss();
                    break;

                case R.id.btn_sure:
                    sendMode();
                    break;
            }
        }
    };

    /**
     * Checks that a mode is chosen and that its value is set (the three checks differ only in the
     * toast text), then sends the choice with a GET request.
     */
    private void sendMode() {
        if (TextUtils.isEmpty(authType)) {
            showToast("请选择一种分享形式");
            return;
        }

        if ("1".equals(authType)) {
            if (TextUtils.isEmpty(anwser)) {
                showToast("请设置次数");
                return;
            }
        }

        if ("2".equals(authType)) {
            if (TextUtils.isEmpty(anwser)) {
                showToast("请设置时间");
                return;
            }
        }

        if ("3".equals(authType)) {
            if (TextUtils.isEmpty(anwser)) {
                showToast("请设置问题");
                return;
            }
        }

        // The loading overlay is shown before the request and hidden again in both the error and
        // the response callbacks.
        screen_loading_layout.setVisibility(View.VISIBLE);

        Log.d("params", "authType = " + authType + " workId = " + workId);
        // Sends the session token from CommuConst, the mode code, the work id and anwser as
        // authContent to the updateAuth action on the configured server host.
        OkHttpUtils.get()
                .url(ConnectionManager.SERVER_HOST + "/workAuth/updateAuth.action")
                .addParams("STOKEN", CommuConst.token)
                .addParams("authType", authType)
                .addParams("workId", workId)
                .addParams("authContent", anwser)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        screen_loading_layout.setVisibility(View.GONE);
                        Log.d("response", "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        screen_loading_layout.setVisibility(View.GONE);
                        Log.d("response", "response = " + response);

                        // The body is read as a JSON object with a boolean "success" and a string
                        // "msg"; on success ShareThirdActivity opens with the url and this screen
                        // is left on the back stack, otherwise msg is shown as a toast.
                        JSONObject responseJson = JSONObject.parseObject(response);
                        boolean success = responseJson.getBoolean("success");
                        String msg = responseJson.getString("msg");

                        if (success) {
                            Intent intent = new Intent(ShareModeActivity.this, ShareThirdActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            showToast(msg);
                        }

                    }
                });

    }

    /**
     * Passes the same token, mode, value and work id through
     * ConnectionManager.requestSetDynamicAuth, with this activity as the last argument.
     */
    private void setAuth() {
        ConnectionManager.getInstance().requestSetDynamicAuth(CommuConst.token, authType, anwser, workId, this);
    }

}
