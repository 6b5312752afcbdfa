// Stand-in for the market server's "cashier" module: the web pages behind the QR codes the app
// prints on receipts (cashier/qrcodeUI food tracing, cashier/sxfAggUI scan to pay; ?b=document
// id&a=mode&c=stall id) and behind a customer's follow QR code (cashier/customerFollow, the
// address userInfo/getCustomerQrcode hands out). Plain HTML made from the stored records.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class CashierModule {

    /** The table of the wholesale documents the receipts print (kept by the wholesale module). */
    public static final String DOCUMENTS = "stockWholesale";

    public static void register(MarketServer s) {
        final Store db = s.store();

        s.open("cashier/qrcodeUI", r -> documentPage(db, r, "食品溯源"));
        s.open("cashier/sxfAggUI", r -> documentPage(db, r, "扫码支付"));

        // 微信用户扫客户二维码关注: openId 和 nickName 记入客户的 openId 列表
        s.open("cashier/customerFollow", r -> {
            JsonObject c = db.get(UserInfoModule.CUSTOMER, r.lng("customerId"), r.lng("stallsId"));
            if (c == null) {
                return page("关注", "<p>客户不存在</p>");
            }
            String title = "关注 " + Store.s(c, "nickName");
            if (!r.has("openId")) {
                return page(title, "<p>请在微信中打开此页面</p>");
            }
            JsonArray openIds = UserInfoModule.openIds(c);
            boolean known = false;
            for (JsonElement e : openIds) {
                known = known || r.str("openId").equals(Store.s(e.getAsJsonObject(), "openId"));
            }
            if (!known) {
                JsonObject follower = new JsonObject();
                follower.addProperty("openId", r.str("openId"));
                follower.addProperty("nickName", r.str("nickName", ""));
                openIds.add(follower);
                c.addProperty("openId", openIds.toString());
            }
            return page(title, "<p>已关注，开单后将收到微信提醒</p>");
        });
    }

    private static String documentPage(Store db, Req r, String title) {
        JsonObject stalls = db.get("stalls", r.lng("c"));
        if (stalls == null) {
            return page(title, "<p>档口不存在</p>");
        }
        StringBuilder b = new StringBuilder();
        b.append("<h2>").append(esc(Store.s(stalls, "nickName"))).append("</h2>");
        b.append("<p>").append(esc(Store.s(stalls, "marketName"))).append(esc(Store.s(stalls, "regionName"))).append("</p>");
        JsonObject doc = db.get(DOCUMENTS, r.lng("b"), Store.l(stalls, "id"));
        if (doc == null) {
            b.append("<p>单据 ").append(esc(r.str("b", ""))).append(" 不存在</p>");
        } else {
            b.append(table(doc));
        }
        return page(title, b.toString());
    }

    /** The record's plain values as rows; lists of records as nested tables. */
    private static String table(JsonObject o) {
        StringBuilder b = new StringBuilder("<table border=\"1\">");
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            b.append("<tr><td>").append(esc(e.getKey())).append("</td><td>");
            if (v.isJsonPrimitive()) {
                b.append(esc(v.getAsString()));
            } else if (v.isJsonArray()) {
                for (JsonElement item : v.getAsJsonArray()) {
                    b.append(item.isJsonObject() ? table(item.getAsJsonObject()) : esc(item.toString()));
                }
            } else if (v.isJsonObject()) {
                b.append(table(v.getAsJsonObject()));
            }
            b.append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
