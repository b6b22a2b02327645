/*
 * Static helpers for text: hex conversion of byte arrays, emoji detection, pattern checks for
 * email, mobile numbers and digits, equality that treats null and empty alike, blank checks and
 * number parsing with defaults. Each method stands alone; only containsEmoji calls the private
 * isEmojiChar.
 */
package com.obvanor.hi7.foundation.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {
    // Any char outside the valid XML character ranges (e.g. a surrogate half) counts as emoji.
    private static boolean isEmojiChar(char codePoint) {
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    /**
     * Each byte is masked to 0-255 and written as two lowercase hex digits, so byte -1 gives ff
     * and 10 gives 0a; an empty array gives an empty string.
     */
    public static String bytes2HexString(byte[] b) {
        if (b == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            String temp;

            for (byte aB : b) {
                temp = Integer.toHexString(0xFF & aB);
                if (temp.length() == 1) {
                    builder.append("0").append(temp);
                } else {
                    builder.append(temp);
                }
            }

            return builder.toString();
        }
    }

    /**
     * Scans UTF-16 units one at a time, so any surrogate half of a supplementary character makes
     * this true; a null argument throws.
     */
    public static boolean containsEmoji(String str) {
        int len = str.length();

        for (int i = 0; i < len; i++)
            if (isEmojiChar(str.charAt(i)))
                return true;

        return false;
    }

    /**
     * Null or empty input gives an empty array. An odd-length string gets a 0 before its last
     * digit, so abc is read as ab and 0c, giving two bytes; a non-hex character throws
     * NumberFormatException.
     */
    public static byte[] hexString2bytes(String hexString) {
        byte[] result;
        int length = hexString == null ? 0 : hexString.length();
        if (length == 0) {
            result = new byte[0];
        } else {
            if (length % 2 != 0) {
                hexString =
                        String.format("%s0%s", hexString.substring(0, length - 1),
                                hexString.substring(length - 1, length));
            }

            result = new byte[(length / 2) + (length % 2)];
            for (int i = 0; i < length; i += 2) {
                result[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
            }
        }
        return result;
    }

    public static boolean isEmail(String email) {
        // The whole string must match; a null email throws.
        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        return pattern.matches(pattern.pattern(), email);
    }

    public static boolean isEqual(@Nullable String s1, @Nullable String s2) {
        boolean isEmpty1 = TextUtils.isEmpty(s1);
        boolean isEmpty2 = TextUtils.isEmpty(s2);

        // Null and empty count as the same value, so null equals "".
        if (isEmpty1 && isEmpty2) {
            return true;
        } else if (!isEmpty1 && !isEmpty2) {
            return s1.equals(s2);
        } else {
            return false;
        }
    }

    public static boolean isEqualIgnoreCase(@Nullable String s1, @Nullable String s2) {
        boolean isEmpty1 = TextUtils.isEmpty(s1);
        boolean isEmpty2 = TextUtils.isEmpty(s2);

        if (isEmpty1 && isEmpty2) {
            return true;
        } else if (!isEmpty1 && !isEmpty2) {
            return s1.equalsIgnoreCase(s2);
        } else {
            return false;
        }
    }

    public static boolean isMobile(String tel) {
        // Whole-string match of exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine
        // more digits.
        Pattern pattern = Pattern.compile("[1][34578]\\d{9}");
        return pattern.matches(pattern.pattern(), tel);
    }

    /**
     * True for null, empty or whitespace-only strings, as judged by trim.
     */
    public static boolean isNull(String string) {
        boolean result = false;

        if (string == null) {
            result = true;
        } else if (string.trim().length() == 0) {
            result = true;
        } else if (string.equals("")) {
            result = true;
        }

        return result;
    }

    public static boolean isNumeric(String str) {
        // ASCII digits only, at least one, with no sign or decimal point; null throws.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }

    public static double str2Double(String string) {
        return str2Double(string, Double.NaN);
    }

    /**
     * Empty or unparsable input returns def; the one-argument form returns NaN on failure.
     */
    public static double str2Double(String string, double def) {
        if (!TextUtils.isEmpty(string)) {
            try {
                def = Double.parseDouble(string);
            } catch (Exception e) {
            }
        }

        return def;
    }

    public static int str2Int(String string) {
        return str2Int(string, 0);
    }

    /**
     * Overflow, such as 2147483648, fails to parse and returns def.
     */
    public static int str2Int(String string, int def) {
        if (!TextUtils.isEmpty(string)) {
            try {
                def = Integer.parseInt(string);
            } catch (Exception e) {
            }
        }

        return def;
    }

    public static long str2Long(String string) {
        return str2Long(string, 0L);
    }

    public static long str2Long(String string, long def) {
        if (!TextUtils.isEmpty(string)) {
            try {
                def = Long.parseLong(string);
            } catch (Exception e) {
            }
        }

        return def;
    }
}
