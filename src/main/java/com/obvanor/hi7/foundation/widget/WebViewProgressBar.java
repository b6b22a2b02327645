/*
 * Creates a horizontal ProgressBar and adds it to the given container at full width and 3 dp
 * height, hidden at first. show and hide toggle its visibility, with show also raising the bar
 * above its siblings. setProgress sets the value against a maximum of 100.
 */
package com.obvanor.hi7.foundation.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：横向细进度条，加在容器顶部
 */
public class WebViewProgressBar {
    private final ProgressBar progressBar;

    public WebViewProgressBar(ViewGroup parent) {
        progressBar = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        // 3 dp in pixels, e.g. 9 px at density 3; the int cast truncates any fraction.
        int height = (int) (3 * parent.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        progressBar.setVisibility(View.GONE);
        parent.addView(progressBar, params);
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
    }

    public void hide() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * @param progress 0~100
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
