/*
 * Both public methods go through crypt, which differs only in cipher mode; nothing is cached, so
 * every call builds a new Cipher.
 */
package com.dorsario.lock.library.util;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 单块加解密：16 位十六进制字符（8 字节）进，16 位大写十六进制字符出。
 * 密钥取 key.getBytes() 的前 8 个字节。
 */
public class Unit8 {

    public static String EncryStrHex(String data, String key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static String DecryStrHex(String data, String key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static String crypt(int mode, String data, String key) {
        // Only the length is checked here; non-hex characters are caught in fromHex. 16 hex digits
        // make exactly one 8-byte block, which NoPadding requires.
        if (data == null || data.length() != 16) {
            throw new IllegalArgumentException("data must be 16 hex chars: " + data);
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            // Arrays.copyOf cuts a longer key to 8 bytes and pads a shorter one with zero bytes;
            // getBytes uses the platform default charset.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(), 8), "DES"));
            return toHex(cipher.doFinal(fromHex(data)));
        } catch (GeneralSecurityException e) {
            // Crypto setup errors become an unchecked exception, so callers handle no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts lowercase too, so input case does not matter, while output
            // is always uppercase.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
