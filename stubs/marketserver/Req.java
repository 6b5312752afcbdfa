// Stand-in for the market server (part of its core): one request as a handler sees it, with the
// form fields, a JSON body if one was posted, uploaded files, and the caller's boss and stall
// once the token was checked.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

    /** Thrown by need...(): the reply becomes 211 (数据错误) with the message. */
    public static class BadData extends RuntimeException {
        public BadData(String msg) {
            super(msg);
        }
    }

    /** Query and form fields (multipart text parts too; a JSON object body adds its plain values). */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** Uploaded file parts by field name, and their file names. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
    /** The JSON body (or a JSON "data" field) when one was sent, else null. */
    public JsonElement json;
    /** Header clientToken. */
    public String token;
    /** The address the caller reached this server at, e.g. "http://127.0.0.1:8089/". */
    public String baseUrl;
    /** Set for paths registered with on(): the logged-in boss, its stall and their ids. */
    public JsonObject boss;
    public JsonObject stalls;
    public long bossId;
    public long stallsId;

    /** True when the field was sent with a non-empty value. */
    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.equals("");
    }

    public String str(String name) {
        return params.get(name);
    }

    public String str(String name, String def) {
        return has(name) ? params.get(name) : def;
    }

    /** The field as a number; 0 when missing. A value that is no number is bad data. */
    public double num(String name) {
        if (!has(name)) {
            return 0;
        }
        try {
            return Double.parseDouble(params.get(name).trim());
        } catch (NumberFormatException e) {
            throw new BadData(name + " 不是数字");
        }
    }

    /** The field as a long id; 0 when missing. */
    public long lng(String name) {
        if (!has(name)) {
            return 0;
        }
        String v = params.get(name).trim();
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return (long) num(name);
        }
    }

    public int integer(String name) {
        return (int) lng(name);
    }

    /** A field the caller always sends: missing or empty is bad data. */
    public String need(String name) {
        if (!has(name)) {
            throw new BadData("缺少 " + name);
        }
        return params.get(name);
    }

    public long needId(String name) {
        need(name);
        return lng(name);
    }

    public double needNum(String name) {
        need(name);
        return num(name);
    }

    /** The posted "money": above 0, rounded to 2 decimals (bad data otherwise). */
    public double money() {
        double money = MarketServer.round(needNum("money"));
        if (money <= 0) {
            throw new BadData("金额必须大于 0");
        }
        return money;
    }

    /** [from, to] of the business days named by the two date fields (Store.bound); an empty one is open (null). */
    public String[] range(String startField, String endField) {
        int settleTime = Store.i(stalls, "settleTime");
        return new String[] {Store.bound(str(startField), settleTime, false), Store.bound(str(endField), settleTime, true)};
    }

    /** The business day the field names (a date); bad data when it is missing. */
    public String[] dayRange(String field) {
        need(field);
        return range(field, field);
    }

    /** One page of the list: from the offset in indexField, numField records (all when not sent). */
    public List<JsonObject> page(List<JsonObject> list, String indexField, String numField) {
        int from = Math.max(0, integer(indexField));
        int to = has(numField) ? from + Math.max(0, integer(numField)) : list.size();
        if (from >= list.size()) {
            return new ArrayList<JsonObject>();
        }
        return new ArrayList<JsonObject>(list.subList(from, Math.min(to, list.size())));
    }

    /** A new record of the stall: time (posted or now) and the operator. */
    public JsonObject record() {
        JsonObject o = new JsonObject();
        o.addProperty("stallsId", stallsId);
        o.addProperty("time", str("time", Store.now()));
        o.addProperty("cashierId", bossId);
        o.addProperty("cashierName", Store.s(boss, "nickName"));
        return o;
    }

    /** The JSON body as an object (bad data when there is none). */
    public JsonObject body() {
        if (json == null || !json.isJsonObject()) {
            throw new BadData("缺少 JSON 数据");
        }
        return json.getAsJsonObject();
    }

    /** The JSON body as an array (bad data when there is none). */
    public JsonArray bodyArray() {
        if (json == null || !json.isJsonArray()) {
            throw new BadData("缺少 JSON 数据");
        }
        return json.getAsJsonArray();
    }
}
