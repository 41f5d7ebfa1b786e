/*
 * Holds the WeChat app id that AppRegister registers.
 */
package com.melvobex.android.greenland.iwork.app.pay.wxapi;

public class WXAppId {
    // appId，这个是你在微信注册的时候申请的那个
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
