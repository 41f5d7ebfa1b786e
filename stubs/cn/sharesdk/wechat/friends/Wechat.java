// Stand-in for ShareSDK's WeChat-friends target (cn.sharesdk.wechat.friends.Wechat).
// WeChat isn't installed here, so every share ends in onError.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void share(ShareParams params) {
        // This always fails, even with WeChat installed; the library hands the share to the WeChat
        // app and reports onError only when that fails.
        reportError(new IllegalStateException("未安装微信"));
    }
}
