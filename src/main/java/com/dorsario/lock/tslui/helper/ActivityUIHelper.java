/*
 * Shows a short toast; Toast.makeText needs a thread with a Looper.
 */
package com.dorsario.lock.tslui.helper;

import android.content.Context;
import android.widget.Toast;

public class ActivityUIHelper {

    public static void toast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
