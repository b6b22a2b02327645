/*
 * Checks the app's signing certificates by hashing each certificate's encoded bytes with SHA-1 and
 * comparing the uppercase hex with one constant. Every certificate must match, and any error
 * counts as failure.
 */
package com.obvanor.hi7.hi7native;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 安装包完整性校验：安装包的每个签名证书的 SHA-1 指纹都须等于发布证书的指纹。
 * 未签名（没有签名）或用其他证书签名的安装包校验失败。
 */
public final class VerifyApk {

    /**
     * 发布证书的 SHA-1 指纹（十六进制）
     */
    private static final String RELEASE_CERT_SHA1 = "0F299EE2819E83CA3726232F603A125BCEBEB271";

    private VerifyApk() {
    }

    /**
     * @return 签名与发布证书一致时返回 true；读不到签名、没有签名或不一致时返回 false
     */
    public static boolean verifyApk(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Without this, an empty list would skip the loop and return true.
            if (info == null || info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // The comparison is case-sensitive; sha1Hex always produces uppercase, so the
                // constant must be uppercase too.
                if (!RELEASE_CERT_SHA1.equals(sha1Hex(signature.toByteArray()))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String sha1Hex(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // %02X prints each byte as two uppercase digits, with negative bytes taken as
            // unsigned, so a 20-byte digest gives 40 characters.
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
