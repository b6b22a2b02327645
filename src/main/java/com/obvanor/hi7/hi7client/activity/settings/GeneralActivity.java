/*
 * General settings screen whose one action clears the app cache after a confirm dialog. Clearing
 * deletes the cache tree depth first, then the cache directory, and then shows a tip image for one
 * second through the shared handler.
 */
package com.obvanor.hi7.hi7client.activity.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

/**
 * 常规页面
 */
public class GeneralActivity extends ToolbarActivity {
    private ImageView tipImage;
    /**
     * Created with the activity, so delayed runnables run on the thread that built the activity.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        tipImage = (ImageView) findViewById(R.id.img_tip);
        findViewById(R.id.general_clear_cache).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.general_clear_cache: // 清除缓存
                AlertDialogFactory.dialogWithCancelAndOk(R.string.general_002, R.string.general_003).setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog baseDialog, int i) {
                        // Clearing runs only when the dialog reports BUTTON_NEGATIVE; other
                        // buttons close it with no effect.
                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                            // Contents go first because File.delete fails on a non-empty
                            // directory.
                            deleteContents(getCacheDir());
                            getCacheDir().delete();
                            updateVirtualKeyHeight();
                        }
                    }

                }).show();
                break;
        }
    }

    /**
     * Shows the tip, then hides it 1000 ms later; a second call within that second posts another
     * hide without cancelling the first.
     */
    private void updateVirtualKeyHeight() {
        tipImage.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipImage.setVisibility(View.GONE);
            }
        },1000);
    }

    /**
     * Recurses into each subdirectory before deleting it, so for cache/a/b.txt the order is b.txt,
     * then a. listFiles returns null for a non-directory or an I/O error, which ends that branch
     * quietly. Failed deletes are ignored.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

}
