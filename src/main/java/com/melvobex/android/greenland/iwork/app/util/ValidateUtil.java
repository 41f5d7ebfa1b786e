package com.melvobex.android.greenland.iwork.app.util;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {

    // 手机号：1 开头的 11 位数字
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    // 车牌号：省份简称 + 字母 + 5 位（新能源 6 位）字母或数字，如 沪A12345
    private static final Pattern PLATE_NO = Pattern.compile("^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$");

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isPlateNo(EditText editText) {
        String plateNo = editText.getText().toString().trim().toUpperCase();
        return PLATE_NO.matcher(plateNo).matches();
    }
}
