package com.bravobex.studio.utils;

import android.content.Context;

/**
 * 权限帮助（应用创建时建立）。
 */
public class PermissionUtil {
	private final Context context;

	public PermissionUtil(Context context) {
		this.context = context;
	}
}
