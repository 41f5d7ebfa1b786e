// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk.BDAutoUpdateSDK): the update service's check. The latest
// version's versionCode comes from the system property "update.latestVersionCode" (none set: no newer version).
// When it is newer than the installed versionCode, an update dialog names it; then the check completes, on the
// main looper.
package com.baidu.autoupdatesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {

    public static void uiUpdateAction(final Context context, final UICheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The newest versionCode comes from a system property, whereas the library's
                // uiUpdateAction asks Baidu's update server and offers a download.
                int latest = Integer.getInteger("update.latestVersionCode", 0);
                if (latest > installedVersion(context)) {
                    new AlertDialog.Builder(context)
                            .setTitle("发现新版本")
                            .setMessage("新版本 " + latest + " 可以更新")
                            .setPositiveButton("确定", null)
                            .show();
                }
                callback.onCheckComplete();
            }
        });
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Integer.MAX_VALUE;
        }
    }
}
