// Stand-in for the WeChat app itself (not part of the SDK): it keeps every request it is handed,
// and by default answers as a phone without WeChat does (false); a test may set it installed.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WeChatApp {

    private static boolean installed = false;
    private static final List<BaseReq> received = new ArrayList<BaseReq>();

    public static synchronized void setInstalled(boolean installed) {
        WeChatApp.installed = installed;
    }

    public static synchronized boolean isInstalled() {
        return installed;
    }

    /** Every request handed over so far, oldest first. */
    public static synchronized List<BaseReq> getReceived() {
        return new ArrayList<BaseReq>(received);
    }

    static synchronized boolean receive(BaseReq req) {
        received.add(req);
        return installed;
    }
}
