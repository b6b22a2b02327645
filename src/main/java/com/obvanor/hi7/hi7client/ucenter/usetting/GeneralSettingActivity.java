/*
 * Shows general settings: a receiver-mode toggle, plus the size of the app's temporary cache
 * folder with a confirmed way to empty it. The toggle's starting state is read through
 * sharedPreferencesUtil, while clicks write straight to the SHOWMEUSER preferences file. The cache
 * path, its File and the FileHandler are stored in fields during registerComponent. This lets
 * clear() delete and then re-measure the same folder.
 */
package com.obvanor.hi7.hi7client.ucenter.usetting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.DBaseConst;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;

import java.io.File;

/**
 * @ClassName: GeneralSettingActivity
 * @Description: 通用设置
 */
public class GeneralSettingActivity extends SNavigationActivity {

    private SNSApplication app;
    private ToggleButton tBtn;
    private TextView cacheTv;
    private FileHandler mrg;
    /**
     * Holds the last measured byte size of the cache folder; it is refreshed after each clear.
     */
    private long size;
    private File file;
    private String str;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_general_setting);
        registerHeadComponent();
        setHeadTitle("通用");
        getRightPanel().setVisibility(View.GONE);
        app = (SNSApplication) getApplication();
        registerComponent();
    }

    /**
     * 注册控件
     */
    private void registerComponent() {
        tBtn = (ToggleButton) findViewById(R.id.allused_voice_TogBtn);
        // The toggle is checked only when the stored value is exactly "true". A missing value or
        // anything else leaves it unchecked, so receiver mode is off by default.
        if (!StringTools.isNull(sharedPreferencesUtil.getValue(DBaseConst.RECEIVER_MODE))
                && sharedPreferencesUtil.getValue(DBaseConst.RECEIVER_MODE).equals(String.valueOf(true))) {
            tBtn.setChecked(true);
        } else {
            tBtn.setChecked(false);
        }
        tBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", MODE_PRIVATE);
                SharedPreferences.Editor editor = appPrefernce.edit();
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked() already returns the new value.
                if (tBtn.isChecked()) {
                    showToast("启用听筒模式");
                    editor.putString(DBaseConst.RECEIVER_MODE, String.valueOf(true));
                } else {
                    showToast("关闭听筒模式");
                    editor.putString(DBaseConst.RECEIVER_MODE, String.valueOf(false));
                }
                // commit() writes synchronously and returns once the value is stored.
                editor.commit();
            }
        });
        cacheTv = (TextView) findViewById(R.id.cache);
        // The cache folder is hi7/cache/temp under the FileHandler root. Both str and file are
        // kept so that clear() can reuse them.
        str= FileHandler.getInstance().getRootPath() + "/hi7/cache/temp/";
        file = new File(str);
        mrg= FileHandler.getInstance();
        size = mrg.getFolderSize(file);
        // getFormatSize turns the byte count into display text.
        cacheTv.setText(mrg.getFormatSize(size) + "");
        View v = findViewById(R.id.allused_clear);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    private void clear() {
        final PopupDialog infoDialog = new PopupDialog(this);
        infoDialog.setGravity(Gravity.CENTER);
        infoDialog.setPositiveButton("确定", new PopupDialog.DialogOnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes the folder's contents, then measures the same File again so the label
                // shows the new size.
                mrg.deleteFolderFile(str, false);
                size = mrg.getFolderSize(file);
                cacheTv.setText(mrg.getFormatSize(size) + "");
            }
        });
        infoDialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.close();
            }
        });
        infoDialog.setMessage("确定要清空缓存吗");
        // isFinishing() keeps the popup from being shown on an activity that is already closing.
        if (!isFinishing()) {
            infoDialog.show(this.getWindow().getDecorView(), -1, -1);
        }
    }

}
