/*
 * White-themed toolbar activity. Before the base onCreate, on Lollipop and later, it switches the
 * status bar to dark icons: through a MIUI window flag set by reflection when that system is
 * detected, and through light status bar mode on API 23 and up otherwise. It also uses a different
 * back button icon.
 */
package com.obvanor.hi7.hi7client.app;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.obvanor.hi7.hi7client.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WhiteToolbarActivity extends ToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and window flags are set before super.onCreate so they apply before the
        // content is created.
        setTheme(R.style.AppTheme_White);
        // KitKat up to Lollipop gets no status bar change; API 21 and 22 off MIUI get only the
        // navigation bar color.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (Application.getInstance().isMiui()) {
                MIUISetStatusBarLightMode(true);
            }else {
                if (Build.VERSION.SDK_INT >= 23) {
                    lightStatusBarMode(true);
                }else {

                }
            }
            setVirtualKeyboardBackgroundColor(getResources().getColor(R.color.w1));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up the MIUI layout-param flag and setExtraFlags by reflection. Returns true only when
     * both exist and the call succeeds, and false for a null window or any reflective failure.
     * Passing the flag as both value and mask sets it; passing 0 with the flag as mask clears it.
     */
    protected boolean MIUISetStatusBarLightMode(boolean isLight) {
        boolean result = false;
        Window window = getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if(isLight) {
                    extraFlagField.invoke(window,darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    @Override
    protected int getBackButtonResId() {
        return R.mipmap.gongyong_fanhui2;
    }
}
