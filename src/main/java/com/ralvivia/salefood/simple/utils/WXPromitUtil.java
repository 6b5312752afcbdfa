/*
 * Builds a wholesale-order template message and posts it to the WeChat template-send endpoint.
 * WholesaleWXPromit copies the order fields and the current stall name when it is constructed, and
 * toJson turns them into the request body for one recipient. sendWholesaleTemplateMessage hands
 * that body to a Request.PostWXThread on a new thread and waits on a latch before reading its
 * result.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.model.StockWholesale;

import java.util.concurrent.CountDownLatch;

/**
 * 微信模板消息：批发单开好后通知绑定了该客户的微信用户（公众号接口 cgi-bin/message/template/send）。
 */
public class WXPromitUtil {
    /**
     * 微信接口地址；系统属性 salefood.wechat 可把它指向别的服务器（如本机的替身）。
     */
    private static final String WX_API_URL = "https://api.weixin.qq.com/";
    /**
     * 公众号里批发通知模板的 id：属于公众号账号，不在代码里，留空。
     */
    private static final String WHOLESALE_TEMPLATE_ID = "";

    /**
     * 批发单模板消息的内容
     */
    public static class WholesaleWXPromit {
        private String stallsName;
        private String stallsCustomerName;
        private String documentNumber;
        private String time;
        private String money;
        private String arrears;

        /**
         * 从批发单和当前登录的摊位（第一个摊位）取消息内容。
         */
        public WholesaleWXPromit(Context context, StockWholesale stockWholesale) {
            // Needs a logged-in boss user with at least one stall; get(0) throws on an empty list.
            this.stallsName = UserUtil.getBossUser(context).getStalls().get(0).getNickName();
            this.stallsCustomerName = stockWholesale.getStallsCustomerName();
            this.documentNumber = stockWholesale.getDocumentNumber();
            this.time = stockWholesale.getTime();
            this.money = ArithUtil.subZeroAndDot(stockWholesale.getMoney() + "");
            this.arrears = ArithUtil.subZeroAndDot(stockWholesale.getArrears() + "");
        }

        /**
         * 发给 openId 的模板消息 JSON
         */
        private String toJson(String openId) {
            // Each field becomes {"value": ...} under data. The result looks like {"touser":
            // openId, "template_id": ..., "data": {"first": {"value": stall}, "keyword1": {...},
            // ...}}.
            JsonObject data = new JsonObject();
            data.add("first", item(stallsName));
            data.add("keyword1", item(stallsCustomerName));
            data.add("keyword2", item(documentNumber));
            data.add("keyword3", item(time));
            data.add("keyword4", item(money));
            data.add("keyword5", item(arrears));
            JsonObject message = new JsonObject();
            message.addProperty("touser", openId);
            message.addProperty("template_id", WHOLESALE_TEMPLATE_ID);
            message.add("data", data);
            return message.toString();
        }

        private static JsonObject item(String value) {
            JsonObject item = new JsonObject();
            // A missing field is sent as "", so every keyword key still carries a value.
            item.addProperty("value", value == null ? "" : value);
            return item;
        }
    }

    /**
     * 把批发单模板消息发给一个微信用户。请求在另一线程上执行，本方法等它结束（同 Request.printCloud）。
     *
     * @return 微信接口的回复文本，失败时为 null
     */
    public static String sendWholesaleTemplateMessage(WholesaleWXPromit promit, String accessToken, String openId) throws InterruptedException {
        // The property value replaces the whole base address. It must end with "/" because the
        // path is appended directly.
        String url = System.getProperty("salefood.wechat", WX_API_URL)
                + "cgi-bin/message/template/send?access_token=" + accessToken;
        CountDownLatch latch = new CountDownLatch(1);
        Request.PostWXThread pthread = new Request.PostWXThread(latch, url, promit.toJson(openId));
        new Thread(pthread).start();
        // The calling thread waits here until the latch count reaches zero; only then is the
        // worker's result read.
        latch.await();
        return pthread.getResultval();
    }
}
