/*
 * Turns a Bitmap into single-line Base64 text of its JPEG form at quality 100.
 */
package com.melvobex.android.greenland.iwork.app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转 Base64 文本（上传头像用）
 */
public class Base64 {

    /**
     * JPEG（质量 100）的 Base64，不换行
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The platform class is fully qualified because this class's own name, Base64, hides it.
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }
}
