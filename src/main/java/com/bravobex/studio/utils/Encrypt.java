/*
 * Static MD5 helper that delegates to Digest.md5, so its output is whatever that method produces.
 */
package com.bravobex.studio.utils;

import com.obvanor.hi7.foundation.crypto.Digest;

/**
 * 摘要：与主程序的 Digest 相同。
 */
public class Encrypt {
	public static String md5(String str) {
		return Digest.md5(str);
	}
}
