/*
 * Stores and reads the SDK user's string settings in one private SharedPreferences file. Token and
 * app key are written through put; mobile number, user id and coordinates are only read here, and
 * every getter returns null when its key is absent.
 */
package com.dorsario.lock.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsario.lock.library.prefs.SharedPreferencesCompat;

/**
 * SDK 的用户信息，保存在 SharedPreferences 文件 Constants.PREFS_FILE_APP 中。
 */
public class UserInfoUtils {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_MOBILE_NO = "mobile_no";
    private static final String KEY_USER_ID = "user_id";
    /**
     * Coordinates are kept as strings, exactly as written to the file.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any Context passed in reaches the same file.
        return context.getApplicationContext().getSharedPreferences(Constants.PREFS_FILE_APP, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null value removes the key, so a later get returns null instead of an old value.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // Saving goes through SharedPreferencesCompat rather than calling apply or commit here.
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * @param token null 时清除
     */
    public static void setToken(Context context, String token) {
        put(context, KEY_TOKEN, token);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    public static void setAppKey(Context context, String appKey) {
        put(context, KEY_APP_KEY, appKey);
    }

    public static String getAppKey(Context context) {
        return prefs(context).getString(KEY_APP_KEY, null);
    }

    public static String getMobileNo(Context context) {
        return prefs(context).getString(KEY_MOBILE_NO, null);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, null);
    }

    public static String getLatitude(Context context) {
        return prefs(context).getString(KEY_LATITUDE, null);
    }

    public static String getLongitude(Context context) {
        return prefs(context).getString(KEY_LONGITUDE, null);
    }
}
