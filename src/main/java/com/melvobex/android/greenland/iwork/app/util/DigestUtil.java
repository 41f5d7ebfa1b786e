package com.melvobex.android.greenland.iwork.app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具（密码以 MD5 小写十六进制发送）
 */
public class DigestUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] MD5(String str) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
    }

    public static char[] bytes2hex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return chars;
    }
}
