/*
 * Sends the url extra as plain text to the system share chooser and finishes at once, so this
 * activity never stays on screen. A missing url sends a null text.
 */
package com.obvanor.hi7.hi7client.ui.works;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享作品：把 url 交给系统的分享面板，选择应用后结束。
 */
public class ShareThirdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("url"));
        startActivity(Intent.createChooser(send, "分享到"));
        finish();
    }
}
