// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): hands out the WeChat-friends
// and SMS share targets.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {

    private static Context appContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The target of that name, or null for a name this stand-in does not know. */
    public static Platform getPlatform(String name) {
        if (appContext == null) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat(appContext);
        }
        if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage(appContext);
        }
        return null;
    }
}
