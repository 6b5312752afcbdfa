// Stand-in for the market server (part of its core): one request as a handler sees it, with the
// form fields, a JSON body if one was posted, uploaded files, and the caller's boss and stall
// once the token was checked.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

    /** Thrown by need...(): the reply becomes 211 (数据错误) with the message. */
    public static class BadData extends RuntimeException {
        public BadData(String msg) {
            super(msg);
        }
    }

    /** "module/action", without the leading slash. */
    public final String path;
    public final String method;
    /** Query and form fields (multipart text parts too; a JSON object body adds its plain values). */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** Uploaded file parts by field name, and their file names. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
    /** The JSON body (or a JSON "data" field) when one was sent, else null. */
    public JsonElement json;
    /** Headers clientToken and clientRole. */
    public String token;
    public String role;
    /** The address the caller reached this server at, e.g. "http://127.0.0.1:8089/". */
    public String baseUrl;
    /** Set for paths registered with on(): the logged-in boss, its stall and their ids. */
    public JsonObject boss;
    public JsonObject stalls;
    public long bossId;
    public long stallsId;

    public Req(String path, String method) {
        this.path = path;
        this.method = method;
    }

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
