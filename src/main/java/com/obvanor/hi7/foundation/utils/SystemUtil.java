/*
 * Answers process, screen and soft-keyboard questions for the running app. Process and screen
 * queries get system services from the context that Foundation's current application supplies. The
 * keyboard helpers use the context of the view passed in instead. Both process lookups share
 * runningProcesses, which returns null when the activity service is missing, and each caller
 * treats null as an empty list.
 */
package com.obvanor.hi7.foundation.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.app.ActivityManager;

import java.util.List;

/**
 * 系统状态：进程、屏幕、软键盘
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    private static Context context() {
        return Foundation.shareInstance().currentApplication();
    }

    /**
     * 当前进程名，查不到时为包名
     */
    public static String getCurrentProcessName() {
        Context context = context();
        // This process's pid is matched against each entry of the running-process list.
        int pid = Process.myPid();
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = runningProcesses(context);
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when the list is null or holds no entry with this pid.
        return context.getPackageName();
    }

    /**
     * 指定名字的进程是否在运行
     */
    public static boolean isProcessWork(String processName) {
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = runningProcesses(context());
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                // Exact, case-sensitive match; a null argument never matches, since equals(null)
                // is false.
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<android.app.ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Null when the service is absent; both callers read null as no processes.
        return am == null ? null : am.getRunningAppProcesses();
    }

    /**
     * 应用没有可见界面时为后台运行
     */
    public static boolean isRunningBackground() {
        return ActivityManager.isBackgroundRunning();
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen on, while isScreenLocked treats a missing
        // KeyguardManager as unlocked.
        return pm == null || pm.isInteractive();
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * 屏幕宽度，像素
     */
    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 让输入框获得焦点并弹出软键盘
     */
    public static void showSoftInput(View view) {
        // Focus comes first so the input method has a focused view to attach to; SHOW_IMPLICIT
        // asks for the keyboard without forcing it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftInputFromWindow(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token picks the window whose keyboard is hidden; flag 0 sets no extra
            // hide conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
