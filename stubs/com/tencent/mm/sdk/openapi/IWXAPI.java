// Stand-in for the old WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI).
// No WeChat app is here: registering is accepted, a payment request reaches no one.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Registers the app id; returns true. */
    boolean registerApp(String appId);

    /** Hands a payment request to the WeChat app; returns false, since none is installed. */
    boolean sendReq(PayReq req);
}
