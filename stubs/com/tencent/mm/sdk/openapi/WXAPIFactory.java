// Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
// The handles it makes accept the app id and deliver no request: nothing is ever paid through them.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here; the WeChat SDK uses it to decide whether to verify the
        // WeChat app's signature.
        return new NoAppApi(appId);
    }

    private static final class NoAppApi implements IWXAPI {
        private String appId;

        NoAppApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            // No WeChat app to open: the request is dropped and no payment result ever comes back.
            Log.i("WXAPI", "WeChat is not installed; request for app " + appId + " not sent");
            return false;
        }
    }
}
