package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** HTTP calls the stand-in's tests make, posted as the app's HttpTask posts them. */
final class ServerCalls {

    private ServerCalls() {
    }

    /** A form of keys and values ("k", "v", ...), in their order. */
    static Map<String, String> form(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    /**
     * Posts a form (or a JSON body when json is not null) to base + path as HttpTask does, with the
     * token headers when token is not null. Returns null when the path is unknown (404); any other
     * status than 200 fails the test.
     */
    static JsonObject post(String base, String path, String token, Map<String, String> params, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("clientToken", token);
            c.setRequestProperty("clientRole", "simple");
        }
        String body;
        if (json != null) {
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            body = json;
        } else {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (b.length() > 0) {
                    b.append('&');
                }
                b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            body = b.toString();
        }
        OutputStream os = c.getOutputStream();
        os.write(body.getBytes(StandardCharsets.UTF_8));
        os.close();
        if (c.getResponseCode() == 404) {
            return null;
        }
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Registers the phone (password secret1, stall 青菜档) in the first market and region and logs
     * in as the login screen does; both must answer 200. Returns the token.
     */
    static String registerAndLogin(String base, String phone) throws Exception {
        JsonArray markets = post(base, "basis/findMarket", null, form(), null).getAsJsonArray("data");
        String marketId = markets.get(0).getAsJsonObject().get("id").getAsString();
        JsonArray regions = post(base, "basis/findMarketRegion", null, form("marketId", marketId), null).getAsJsonArray("data");
        String regionId = regions.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(200, code(post(base, "simple/register", null, form("phone", phone, "password", "secret1",
                "stallsName", "青菜档", "regionId", regionId, "marketId", marketId, "verificationCode", "1234"), null)));
        JsonObject login = post(base, "simple/login", null, form("phone", phone, "password", "secret1", "line", "0"), null);
        assertEquals(200, code(login));
        return login.getAsJsonObject("data").get("token").getAsString();
    }
}
