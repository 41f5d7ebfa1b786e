// Stand-in for ShareSDK's share target (cn.sharesdk.framework.Platform) with its ShareParams.
// Each target reports the outcome to its listener on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A share target reports its outcome by posting onComplete or onError to the main looper, reading
 * the listener only when the post runs, so a listener set just after share() still hears it;
 * onComplete always carries an empty result map.
 */
public abstract class Platform {

    public static final int SHARE_IMAGE = 2;

    /** The action code the listener gets for a share. */
    protected static final int ACTION_SHARE = 9;

    protected final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract void share(ShareParams params);

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    protected void reportComplete() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    protected void reportError(final Throwable throwable) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, ACTION_SHARE, throwable);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imagePath;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getText() {
            return text;
        }
    }
}
