/*
 * Process-wide HashMap singleton for passing objects between screens. It is not synchronized, and
 * its contents last only as long as the process.
 */
package com.bravobex.studio.utils;

import java.util.HashMap;

/**
 * 进程内的界面间共享数据。
 */
public class Session extends HashMap<String, Object> {
	private static final Session SESSION = new Session();

	public static Session getSession() {
		return SESSION;
	}
}
