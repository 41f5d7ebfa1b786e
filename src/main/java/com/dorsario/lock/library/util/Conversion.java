/*
 * Pure static byte helpers with no shared state.
 */
package com.dorsario.lock.library.util;

/**
 * 16 位数据的高低字节拆分与拼接（小端），以及日志用的十六进制输出。
 */
public class Conversion {

    public static byte loUint16(short v) {
        return (byte) (v & 0xFF);
    }

    public static byte hiUint16(short v) {
        // The short is widened to int before the shift; 0x12F0 gives 0x12.
        return (byte) ((v >> 8) & 0xFF);
    }

    public static short buildUint16(byte hi, byte lo) {
        // Masking both bytes stops sign extension: hi 0x12 and lo (byte) 0xF0 give 0x12F0.
        return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
    }

    public static String BytetohexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder(len * 3);
        // Stops at len or at the array end, whichever comes first; {0x01, 0xAB} gives "01:AB".
        for (int i = 0; i < len && i < b.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
