// Stand-in for JPush's client API (cn.jpush.android.api.JPushInterface). No push service is here:
// the stopped flag is kept in the app's preferences and every alias is accepted (code 0).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static final String PREFS = "jpush";
    private static final String KEY_STOPPED = "stopped";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** No push service to start. */
    public static void init(Context context) {
        // Only logs here; the library's init starts the JPush push service and registers the
        // device.
        if (debugMode) {
            Log.d("JPush", "init: no push service here");
        }
    }

    public static void stopPush(Context context) {
        setStopped(context, true);
    }

    public static void resumePush(Context context) {
        setStopped(context, false);
    }

    public static boolean isPushStopped(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false);
    }

    /** Accepts the alias and tags; the callback gets code 0 on the main looper. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (debugMode) {
            Log.d("JPush", "alias " + alias + ", tags " + tags);
        }
        if (callback == null) {
            return;
        }
        // This always reports code 0 without contacting any server, whereas the library sends the
        // alias and tags to JPush's server and can report non-zero error codes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    private static void setStopped(Context context, boolean stopped) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).apply();
    }
}
