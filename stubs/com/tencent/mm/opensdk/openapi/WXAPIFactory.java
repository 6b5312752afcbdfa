// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory: makes the
// IWXAPI, whose calls go to the WeChatApp stand-in.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    /**
     * This stub ignores context and appId; the WeChat SDK keeps the app id for its later calls.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return WeChatApp.isInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return WeChatApp.receive(req);
            }
        };
    }
}
