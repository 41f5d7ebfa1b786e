/*
 * Reads the versionName of the running package from PackageManager.
 */
package com.dorsario.lock.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 宿主应用的 versionName，取不到时为空串
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest declares none, so it is mapped here rather
            // than returned.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
