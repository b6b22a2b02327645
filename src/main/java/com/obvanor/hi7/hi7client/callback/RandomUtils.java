/*
 * Builds a string of count lowercase letters, each picked independently with Math.random. A zero
 * or negative count gives an empty string.
 */
package com.obvanor.hi7.hi7client.callback;

public class RandomUtils {

	private static String LETTERS = "abcdefghijklmnopqrstuvwxyz";

	public static String randomLetters(int count) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < count; i++) {
			b.append(LETTERS.charAt((int) (Math.random() * LETTERS.length())));
		}
		return b.toString();
	}

}
