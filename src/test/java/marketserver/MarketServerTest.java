package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the market server stand-in rests on, over HTTP as the app talks to it. */
public class MarketServerTest {

    private MarketServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new MarketServer();
        base = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Posts a form (or a JSON body when json is not null) as HttpTask does. */
    private JsonObject post(String path, String token, Map<String, String> params, String json) throws Exception {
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

    private JsonObject post(String path, String token, Map<String, String> params) throws Exception {
        return post(path, token, params, null);
    }

    private static int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    private String registerAndLogin(String phone) throws Exception {
        JsonArray markets = post("basis/findMarket", null, form()).getAsJsonArray("data");
        String marketId = markets.get(0).getAsJsonObject().get("id").getAsString();
        JsonArray regions = post("basis/findMarketRegion", null, form("marketId", marketId)).getAsJsonArray("data");
        String regionId = regions.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(200, code(post("simple/register", null, form("phone", phone, "password", "secret1",
                "stallsName", "青菜档", "regionId", regionId, "marketId", marketId, "verificationCode", "1234"))));
        JsonObject login = post("simple/login", null, form("phone", phone, "password", "secret1", "line", "0"));
        assertEquals(200, code(login));
        return login.getAsJsonObject("data").get("token").getAsString();
    }

    @Test
    public void registerThenLoginGivesTokenAndBossWithStalls() throws Exception {
        String token = registerAndLogin("13800000001");
        assertFalse(token.equals(""));
        JsonObject login = post("simple/login", null, form("phone", "13800000001", "password", "secret1"));
        JsonObject boss = login.getAsJsonObject("data").getAsJsonObject("boss");
        assertEquals("13800000001", boss.get("phone").getAsString());
        assertFalse(boss.has("password"));
        JsonObject stalls = boss.getAsJsonArray("stalls").get(0).getAsJsonObject();
        assertEquals("青菜档", stalls.get("nickName").getAsString());
        assertEquals(0, stalls.get("settleTime").getAsInt());
        // the same phone cannot register twice
        assertEquals(201, code(post("simple/register", null, form("phone", "13800000001", "password", "x",
                "stallsName", "y", "regionId", "1", "marketId", "1", "verificationCode", "1"))));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        registerAndLogin("13800000002");
        assertEquals(202, code(post("simple/login", null, form("phone", "13800000002", "password", "wrong"))));
        assertEquals(202, code(post("simple/login", null, form("phone", "13900000000", "password", "secret1"))));
    }

    @Test
    public void unknownTokenAnswers201() throws Exception {
        assertEquals(201, code(post("userInfo/findStallsCustomer", "no-such-token", form())));
        assertEquals(201, code(post("userInfo/findCar", null, form())));
    }

    @Test
    public void postedRecordIsFoundByItsQueryAndRemovedByItsDelete() throws Exception {
        String token = registerAndLogin("13800000003");
        JsonObject added = post("userInfo/stallsCustomerAdd", token, form("name", "老王", "phone", "13700000000", "serialNum", "7"));
        assertEquals(200, code(added));
        assertEquals(202, code(post("userInfo/stallsCustomerAdd", token, form("name", "老王", "phone", "", "serialNum", "100000"))));
        assertEquals(203, code(post("userInfo/stallsCustomerAdd", token, form("name", "老李", "phone", "", "serialNum", "7"))));

        JsonObject customer = find(post("userInfo/findStallsCustomer", token, form()).getAsJsonArray("data"), "老王");
        assertNotNull(customer);
        assertEquals(7, customer.get("serialNum").getAsInt());
        assertEquals(0, customer.get("money").getAsDouble(), 0);
        String id = customer.get("id").getAsString();

        // start arrears by owner make the customer's money
        JsonObject owners = post("userInfo/stallsCustomerStartMoney", token, form("stallsCustomerId", id)).getAsJsonObject("data");
        String ownerId = owners.getAsJsonArray("stallsOwners").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject start = post("userInfo/updateCustomerStartMoney", token,
                form("stallsCustomerId", id, "stallsOwnerId", ownerId, "startMoney", "120.5")).getAsJsonObject("data");
        assertEquals(120.5, start.get("money").getAsDouble(), 0);
        assertEquals(202, code(post("userInfo/removeStallsCustomer", token, form("id", id))));
        post("userInfo/updateCustomerStartMoney", token, form("stallsCustomerId", id, "stallsOwnerId", ownerId, "startMoney", "0"));

        assertEquals(200, code(post("userInfo/removeStallsCustomer", token, form("id", id))));
        assertTrue(find(post("userInfo/findStallsCustomer", token, form()).getAsJsonArray("data"), "老王") == null);

        // a JSON body (HttpTask with a JSON string): cars
        assertEquals(200, code(post("userInfo/carAdd", token, null, "{\"driverName\":\"张师傅\",\"carNumber\":\"鲁G12345\",\"id\":0}")));
        JsonArray cars = post("userInfo/findCar", token, form()).getAsJsonArray("data");
        assertEquals(1, cars.size());
        String carId = cars.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(200, code(post("userInfo/carRemove", token, form("carId", carId))));
        assertEquals(0, post("userInfo/findCar", token, form()).getAsJsonArray("data").size());
    }

    private static JsonObject find(JsonArray list, String nickName) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject o = list.get(i).getAsJsonObject();
            if (nickName.equals(o.get("nickName").getAsString())) {
                return o;
            }
        }
        return null;
    }
}
