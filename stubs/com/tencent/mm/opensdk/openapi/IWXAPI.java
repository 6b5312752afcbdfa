// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.IWXAPI: the app's handle to
// WeChat (here the WeChatApp stand-in).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat is not there. */
    boolean registerApp(String appId);

    /** Hands the request to WeChat; false when WeChat is not there to take it. */
    boolean sendReq(BaseReq req);
}
