/*
 * Turns a password into a stored "salt:key" string and checks a password against such a string.
 * passwordHash and passwordMatches both go through pbkdf2, so a key recomputed from the salt
 * before the colon matches the one written earlier.
 */
package com.bravobex.studio.utils;

import android.util.Base64;

import com.obvanor.hi7.foundation.crypto.Digest;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 摘要：md5 与主程序的 Digest 相同；passwordHash 是本机保存密码用的加盐摘要。
 */
public class Encrypt {
	public static String md5(String str) {
		return Digest.md5(str);
	}

	/**
	 * 本机保存的密码摘要，不存明文："盐:摘要"，随机盐，PBKDF2。
	 */
	public static String passwordHash(String password) {
		// Each call draws a new 16-byte salt, so two hashes of the same password differ. In Base64
		// the salt is 24 characters, which makes a stored value 24 + 1 + 44 = 69 characters.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + pbkdf2(password, salt);
	}

	/**
	 * password 是否与 passwordHash 保存的摘要相符。
	 */
	public static boolean passwordMatches(String password, String stored) {
		int colon = stored == null ? -1 : stored.indexOf(':');
		if (colon < 0) {
			return false;
		}
		try {
			byte[] salt = Base64.decode(stored.substring(0, colon), Base64.NO_WRAP);
			return stored.substring(colon + 1).equals(pbkdf2(password, salt));
		} catch (IllegalArgumentException e) {
			// 旧版本存下的明文不是摘要
			return false;
		}
	}

	private static String pbkdf2(String password, byte[] salt) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// 10000 iterations and a 256-bit key give 32 bytes, which encode to 44 Base64
			// characters with no line breaks.
			byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(key, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
