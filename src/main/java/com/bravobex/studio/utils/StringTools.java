/*
 * Static wrappers that pass straight to StringUtils.isNull and StringUtils.isMobile, so their
 * rules are those of StringUtils.
 */
package com.bravobex.studio.utils;

import com.obvanor.hi7.foundation.utils.StringUtils;

/**
 * 字符串工具：与主程序的 StringUtils 相同。
 */
public class StringTools {
	public static boolean isNull(String str) {
		return StringUtils.isNull(str);
	}

	public static boolean isMobile(String str) {
		return StringUtils.isMobile(str);
	}
}
