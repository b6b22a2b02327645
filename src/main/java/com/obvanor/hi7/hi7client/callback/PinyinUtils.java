/*
 * Turns Chinese text into Latin letters with pinyin4j. toPinyinAbbr builds a lowercase
 * abbreviation from each character's first pinyin letter. getFirstLetter gives one uppercase index
 * letter, or "#" when none applies.
 */
package com.obvanor.hi7.hi7client.callback;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
	public static String toPinyinAbbr(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// Characters above 128 are looked up and contribute the first letter of their first
			// reading. Those with no reading are dropped, and all other characters are kept as
			// they are.
			if (nameChar[i] > 128) {
				try {
					String[] chinsLeter = PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat);
					if (chinsLeter != null) {
						pinyinName += chinsLeter[0].charAt(0);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		// Removing non-word characters strips spaces and punctuation, so "张 三!" becomes "zs".
		return (pinyinName.replaceAll("\\W", "")).trim();
	}

	public static String getFirstLetter(String chines) {
		String letter = "#";
		// Empty or null input gives an empty string, not "#".
		if (TextUtils.isEmpty(chines)) {
			return "";
		}
		StringBuffer pinyinName = new StringBuffer();
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		if (nameChar[0] > 128) {
			try {
				String[] chinsLeter = PinyinHelper.toHanyuPinyinStringArray(
						nameChar[0], defaultFormat);
				if (chinsLeter != null) {
					return String.valueOf(chinsLeter[0].charAt(0));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A non-ASCII first character without a pinyin reading falls back to "#", and so do
			// digits and symbols in the branch below.
			pinyinName.append(letter);
		} else {
			char start = nameChar[0];
			if ((start >= 'a' && start <= 'z')
					|| (start >= 'A' && start <= 'Z')) {
				pinyinName.append(String.valueOf(nameChar[0]).toUpperCase());
			} else {
				pinyinName.append(letter);
			}

		}
		return pinyinName.toString();
	}
}
