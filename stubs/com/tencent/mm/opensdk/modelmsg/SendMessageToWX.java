// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.SendMessageToWX: the request
// that shares a message to a chat, moments or favourites.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** 会话 (a chat) */
        public static final int WXSceneSession = 0;
        /** 朋友圈 (moments) */
        public static final int WXSceneTimeline = 1;
        /** 收藏 (favourites) */
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;
    }
}
