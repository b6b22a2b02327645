/*
 * Checks the grant results of a permission request and shows an alert naming the missing
 * permissions. getInstance builds a new helper on each call rather than sharing one.
 */
package com.bravobex.studio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限帮助：检查授权结果，缺少权限时提示用户。
 */
public class PermissionUtil {
	private final Context context;

	public PermissionUtil(Context context) {
		this.context = context;
	}

	public static PermissionUtil getInstance(Activity activity) {
		return new PermissionUtil(activity);
	}

	public boolean hasAllPermissionsGranted(int[] grantResults) {
		// An empty array counts as all granted, since the loop finds nothing to reject.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void showMissingPermissionDialog(String permissions) {
		new AlertDialog.Builder(context).setMessage("缺少权限：" + permissions + "，请在设置中开启")
				.setPositiveButton("确定", null).show();
	}
}
