/*
 * On any broadcast it receives, ignoring the intent's contents, creates a WeChat API object and
 * registers the app id from WXAppId with it.
 */
package com.melvobex.android.greenland.iwork.app.pay.wechatpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvobex.android.greenland.iwork.app.pay.wxapi.WXAppId;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(WXAppId.APP_ID);
    }
}
