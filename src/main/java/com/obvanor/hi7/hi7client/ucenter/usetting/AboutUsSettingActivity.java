/*
 * Shows the about screen. Two rows open the help and user-protocol screens, and a label shows the
 * installed package's versionName, read from PackageManager.
 */
package com.obvanor.hi7.hi7client.ucenter.usetting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.baseapp.SNavigationActivity;

/**
 * @ClassName: AboutUsSettingActivity
 * @Description: 关于
 */
public class AboutUsSettingActivity extends SNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_aboutus_setting);
        registerHeadComponent();
        setHeadTitle("关于");
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
    }

    /**
     * 注册控件
     */
    private void registerComponent() {
        // These two rows only open the help and protocol screens; nothing is passed to those
        // screens.
        View view1 = findViewById(R.id.layout__item1);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserHelpActivity.class);
            }
        });
        View view2 = findViewById(R.id.layout__item2);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserProtocolActivity.class);
            }
        });
        TextView tv = (TextView) findViewById(R.id.item__label4);
        // 当前版本
        try {
            PackageManager manager = this.getPackageManager();
            // Flag 0 asks for basic package data only. If the lookup fails, the exception is
            // printed and the label keeps its layout text.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            tv.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
