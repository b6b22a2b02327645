package com.obvanor.hi7.hi7client.baseapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

/**
 * 带头部导航栏的界面基类：界面布局自带头部导航栏（返回 top_left_layout_exit、标题 top_center_label、
 * 右侧面板 top_right_layout），registerHeadComponent 后代替工具栏使用。
 */
public class SNavigationActivity extends ToolbarActivity {
    private TextView headTitle;
    private View rightPanel;

    /**
     * 在 setContentView 之后调用：隐藏工具栏，返回键结束界面
     */
    protected void registerHeadComponent() {
        showToolbar(false);
        findViewById(R.id.top_left_layout_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headTitle = (TextView) findViewById(R.id.top_center_label);
        rightPanel = findViewById(R.id.top_right_layout);
    }

    protected void setHeadTitle(String title) {
        headTitle.setText(title);
    }

    protected View getRightPanel() {
        return rightPanel;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
