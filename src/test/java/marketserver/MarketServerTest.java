package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import static marketserver.ServerCalls.code;
import static marketserver.ServerCalls.form;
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

    /** Posts a form (or a JSON body when json is not null) as HttpTask does. */
    private JsonObject post(String path, String token, Map<String, String> params, String json) throws Exception {
        JsonObject reply = ServerCalls.post(base, path, token, params, json);
        assertNotNull(path, reply);
        return reply;
    }

    private JsonObject post(String path, String token, Map<String, String> params) throws Exception {
        return post(path, token, params, null);
    }

    @Test
    public void registerThenLoginGivesTokenAndBossWithStalls() throws Exception {
        String token = ServerCalls.registerAndLogin(base, "13800000001");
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
        ServerCalls.registerAndLogin(base, "13800000002");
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
        String token = ServerCalls.registerAndLogin(base, "13800000003");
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
