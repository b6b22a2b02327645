package com.obvanor.hi7.hi7client.callback;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于快捷方便地操作正则表达式。
 */
public class RegexUtils {
	/**
	 * 查找 pattern 在 源字符串中的范围
	 */
	public static List<String> findMatchRanges(String pattern, String text) {
		// Ranges are inclusive "start-end" strings, e.g. "ab" found at 3 gives "3-4". Null or
		// empty text gives an empty list.
		List<String> ranges = new ArrayList<String>();
		if (!TextUtils.isEmpty(text)) {
			String copyText = new String(text);
			Matcher m = Pattern.compile(pattern).matcher(copyText);
			int startIndex = 0;
			while (m.find()) {
				String matchText = m.group();
				// Taking the position from the matcher makes repeated texts map to
				// successive positions, not all to the first. An empty match gives end = start -
				// 1.
				int start = m.start();
				int end = matchText.length() + start - 1;

				if(start != -1) {
					String range = start + "-" + end;
					ranges.add(range);
				}

				startIndex = start + matchText.length();
			}
		}

		return ranges;
	}

	/**
	 * 使用提供的正则表达式查找所有匹配项。
	 * 
	 * @param regex
	 *            查找的正则表达式。
	 * @param input
	 *            要查找的字符串。
	 * @return 所有字符串，这些字符串都是输入字符串中的 regex 子序列。
	 */
	public static List<String> findAllMatches(String regex, String input) {
		// There is no empty check, so a null input throws. Matches do not overlap, because each
		// find resumes after the previous one.
		Matcher matcher = Pattern.compile(regex).matcher(input);
		List<String> matchList = new ArrayList<String>();

		while (matcher.find()) {
			matchList.add(matcher.group());
		}

		return matchList;
	}

	/**
	 * 使用提供的正则表达式查找所有匹配项。
	 * 
	 * @param regex
	 *            查找的正则表达式。
	 * @param input
	 *            要查找的字符串。
	 * @param flags
	 *            正则表达式标志。
	 * @return 所有字符串，这些字符串都是输入字符串中的 regex 子序列。
	 */
	public static List<String> findAllMatchesWithFlags(String regex, String input, int flags) {
		// flags are Pattern constants such as Pattern.CASE_INSENSITIVE, combined with |.
		Matcher matcher = Pattern.compile(regex, flags).matcher(input);
		List<String> matchList = new ArrayList<String>();
		while (matcher.find()) {
			matchList.add(matcher.group());
		}

		return matchList;
	}
}
