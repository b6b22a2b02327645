/*
 * Base for input-bar plugins: each keeps the bar it was built for, creates its view on request,
 * may handle activity results and defaults to a height of 211dp converted to pixels.
 */
package com.obvanor.hi7.hi7client.im.input;

import android.content.Intent;
import android.view.View;

import com.obvanor.hi7.foundation.utils.Dimension;

/**
 * 聊天界面输入工具的插件
 */
public abstract class InputPlugin {
    /**
     * Keyboard types that showPlugin passes on to createView.
     */
    public static final int SYSTEM_KEYBOARD = 1;
    public static final int CUSTOM_KEYBOARD = 0;
    public static final int REQUEST_CODE = 100;

    protected InputBar inputBar;

    public InputPlugin(InputBar inputBar) {
        this.inputBar = inputBar;
    }

    public abstract View createView(int type);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public int getPreferredHeight() {
        return Dimension.dip2px(211.0F);
    }
}
