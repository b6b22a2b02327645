/*
 * Normalizes mainland China phone numbers to bare digits and uses that form to check numbers and
 * to open the dialer or SMS screen.
 */
package com.obvanor.hi7.foundation.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.Foundation;

/**
 * 手机号码工具
 */
public final class PhoneNumberUtils {

    private PhoneNumberUtils() {
    }

    /**
     * 去掉空格、横线等非数字字符以及 +86 / 86 国家码前缀，null 变为空串
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        String digits = phoneNumber.replaceAll("[^0-9]", "");
        // Only a 13-digit result starting with 86 loses its prefix: "+86 " followed by 11 digits
        // becomes 13 digits, then 11.
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * 是否为11位的中国大陆手机号
     */
    public static boolean isValid(String phoneNumber) {
        // Formatting first lets spaced or +86-prefixed input pass; the result must then be exactly
        // 11 digits starting with 1.
        return !TextUtils.isEmpty(phoneNumber) && formatPhoneNumber(phoneNumber).matches("1\\d{10}");
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(String phoneNumber) {
        Context context = Foundation.shareInstance().currentApplication();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + formatPhoneNumber(phoneNumber)));
        // The application context is not an activity, so the new-task flag is needed to start the
        // dialer from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开短信界面，收件人和内容已填好
     */
    public static void toSendSMS(Context context, String phoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + formatPhoneNumber(phoneNumber)));
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }
}
