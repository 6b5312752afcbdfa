package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shares a web page to WeChat: to a chat, to moments (朋友圈) or to favourites (收藏). The page's
 * small picture is downloaded first, so each share is sent from a worker thread.
 */
public class WXApiUtil {

    /**
     * 微信开放平台的AppID: not configured here. WeChat only accepts shares from an app id that is
     * registered for this app's package and signature.
     */
    public static final String APP_ID = "";
    // 缩略图边长
    private static final int THUMB_SIZE = 150;
    // 下载缩略图的超时
    private static final int TIMEOUT = 1000 * 20;

    //分享网页到微信好友
    public static void vxShareWebpage(Context context, WXShareModel model) {
        shareWebpage(context, model, SendMessageToWX.Req.WXSceneSession);
    }

    //分享网页到朋友圈
    public static void vxShareWebpageMoments(Context context, WXShareModel model) {
        shareWebpage(context, model, SendMessageToWX.Req.WXSceneTimeline);
    }

    //分享网页到微信收藏
    public static void vxShareWebpageFavorite(Context context, WXShareModel model) {
        shareWebpage(context, model, SendMessageToWX.Req.WXSceneFavorite);
    }

    private static void shareWebpage(Context context, final WXShareModel model, final int scene) {
        // The application context is used because the worker thread keeps this api object after
        // the caller returns.
        final IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
        // The app id is registered on the calling thread, before the share request is built.
        api.registerApp(APP_ID);
        // loadThumb does network I/O, which Android does not allow on the main thread.
        new Thread() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                // The model's fields are read here on the worker thread, so changing the model
                // after the call can change what is sent.
                webpage.webpageUrl = model.getWebUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = model.getWebTitle();
                msg.description = model.getWebDescription();
                // Without the picture the page is shared with no thumbnail.
                msg.thumbData = loadThumb(model.getSmallPicUrl());
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // This scene value decides whether the page goes to a chat, to moments or to
                // favourites.
                req.scene = scene;
                api.sendReq(req);
            }
        }.start();
    }

    /**
     * Downloads the picture and makes a JPEG thumbnail of THUMB_SIZE x THUMB_SIZE; null when the
     * picture cannot be loaded.
     */
    private static byte[] loadThumb(String picUrl) {
        if (picUrl == null || picUrl.equals("")) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(picUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // decodeStream gives null when the bytes are not an image it can read.
            if (bitmap == null) {
                return null;
            }
            // The picture is stretched to a 150 x 150 square, and its aspect ratio is not kept.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 85 keeps the thumbnail bytes small.
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * What a shared web page shows: its address, title, description and the address of its small
     * picture.
     */
    public static class WXShareModel {
        /**
         * All fields start null. A null or empty smallPicUrl means the page is shared without a
         * picture.
         */
        private String webUrl;
        private String webTitle;
        private String webDescription;
        private String smallPicUrl;

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        public String getWebTitle() {
            return webTitle;
        }

        public void setWebTitle(String webTitle) {
            this.webTitle = webTitle;
        }

        public String getWebDescription() {
            return webDescription;
        }

        public void setWebDescription(String webDescription) {
            this.webDescription = webDescription;
        }

        public String getSmallPicUrl() {
            return smallPicUrl;
        }

        public void setSmallPicUrl(String smallPicUrl) {
            this.smallPicUrl = smallPicUrl;
        }
    }
}
