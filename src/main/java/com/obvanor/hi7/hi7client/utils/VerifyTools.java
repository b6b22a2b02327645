/*
 * Runs a countdown on a button. The button is disabled at once and shows the remaining seconds on
 * each tick. At the end it gets its original text back, is enabled, and the optional callback
 * runs.
 */
package com.obvanor.hi7.hi7client.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复并回调。
 */
public class VerifyTools {
    private static VerifyTools instance;

    public interface CallBack {
        void onCallback(Button btn);
    }

    public static VerifyTools getInstance() {
        if (instance == null) {
            instance = new VerifyTools();
        }
        return instance;
    }

    public void startVerifyWaiting(Activity activity, final Button btn, int seconds, final CallBack callBack) {
        // Saved before the countdown replaces it, so onFinish can restore it.
        final CharSequence text = btn.getText();
        btn.setEnabled(false);
        new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 59 999 ms left shows as "59s".
                btn.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btn.setText(text);
                btn.setEnabled(true);
                if (callBack != null) {
                    callBack.onCallback(btn);
                }
            }
        }.start();
    }
}
