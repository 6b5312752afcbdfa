// Stand-in, on the market server's port, for two outside services: the cloud printer API that
// Request.java posts to (apisc/sendMsg, apisc/getStatus; base from property salefood.cloudprint)
// and the WeChat template message API that WXPromitUtil posts to
// (cgi-bin/message/template/send?access_token=..; base from property salefood.wechat). What they
// are sent is kept in the tables cloudPrintMsg, cloudPrintStatus and wxTemplateMsg.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class OutsideModule {

    public static void register(final MarketServer s) {
        final Store db = s.store();

        // 云打印: code 0 成功, -111 设备编号异常
        s.open("apisc/sendMsg", r -> {
            JsonObject msg = keep(db, "cloudPrintMsg", r);
            JsonObject o = new JsonObject();
            if (!r.has("deviceNo")) {
                o.addProperty("code", -111);
                o.addProperty("msg", "设备编号异常");
                return o;
            }
            o.addProperty("code", 0);
            o.addProperty("msg", "成功");
            o.addProperty("msgNo", "" + Store.l(msg, "id"));
            return o;
        });

        // 打印机状态: code 1 带 statusList (每台 online 1 联网, status 1 正常); -5 未知的设备
        s.open("apisc/getStatus", r -> {
            keep(db, "cloudPrintStatus", r);
            JsonObject o = new JsonObject();
            if (!r.has("deviceID")) {
                o.addProperty("code", -5);
                o.addProperty("msg", "未知的设备");
                return o;
            }
            JsonArray list = new JsonArray();
            for (String device : r.str("deviceID").split(",")) {
                JsonObject st = new JsonObject();
                st.addProperty("deviceID", device.trim());
                st.addProperty("online", 1);
                st.addProperty("status", 1);
                list.add(st);
            }
            o.addProperty("code", 1);
            o.add("statusList", list);
            return o;
        });

        // 微信模板消息: access_token 须是 MarketServer.wechatToken()
        s.open("cgi-bin/message/template/send", r -> {
            JsonObject o = new JsonObject();
            if (!s.wechatToken().equals(r.str("access_token"))) {
                o.addProperty("errcode", 40001);
                o.addProperty("errmsg", "invalid credential, access_token is invalid or not latest");
                return o;
            }
            if (r.json == null || !r.json.isJsonObject()) {
                o.addProperty("errcode", 47001);
                o.addProperty("errmsg", "data format error");
                return o;
            }
            // Any JSON object is accepted here, unlike WeChat itself, which also checks the touser
            // openid and the template_id and rejects bad ones with their own errcodes.
            JsonObject msg = new JsonObject();
            msg.addProperty("time", Store.now());
            msg.add("message", r.json.deepCopy());
            db.add("wxTemplateMsg", msg);
            o.addProperty("errcode", 0);
            o.addProperty("errmsg", "ok");
            o.addProperty("msgid", Store.l(msg, "id"));
            return o;
        });
    }

    /** Keeps the request's fields as one record (with the time it came). */
    private static JsonObject keep(Store db, String table, Req r) {
        JsonObject rec = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            rec.addProperty(e.getKey(), e.getValue());
        }
        rec.remove("id");
        rec.addProperty("time", Store.now());
        return db.add(table, rec);
    }
}
