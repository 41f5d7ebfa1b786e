package com.melvobex.android.greenland.iwork.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtil {

    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";

    public static final String DATE_FORMAT_DATE_MINUTE = "yyyy-MM-dd HH:mm";

    /**
     * 按格式输出时间，date 为 null 时返回 ""
     */
    public static String getTime(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 前后偏移若干周
     */
    public static Date offsiteWeek(Date date, int weeks) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);
        return calendar.getTime();
    }

    /**
     * 前后偏移若干月
     */
    public static Date offsiteMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }
}
