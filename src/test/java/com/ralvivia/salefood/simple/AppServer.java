package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.model.BossUser;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.HashMap;
import java.util.Map;

import marketserver.MarketServer;

/**
 * Starts the market server stand-in once, on a free loopback port, and points the app's settings
 * at it. Call start() before anything loads UrlUtil, which builds its addresses when loaded.
 */
public final class AppServer {

    /**
     * One server is shared by every test in the JVM. start() sets it once.
     */
    private static MarketServer server;
    /**
     * This counts registrations so that each one gets a phone of its own.
     */
    private static int phones;

    private AppServer() {
    }

    public static synchronized MarketServer start() throws IOException {
        if (server == null) {
            server = new MarketServer();
            // Port 0 is passed and start(0) returns the port actually used, which goes into the
            // address.
            String url = "http://127.0.0.1:" + server.start(0) + "/";
            // All three addresses point at the same server. They must be set before UrlUtil loads,
            // because it reads them then.
            System.setProperty("salefood.server", url);
            System.setProperty("salefood.cloudprint", url);
            System.setProperty("salefood.wechat", url);
        }
        return server;
    }

    /** Posts a form to the stand-in as the app does and returns the reply's JSON. */
    public static JsonObject post(String url, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Keys and values alternate. An odd count runs past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The app's own Request.sendPost sends the form, so it goes out exactly as the app sends
        // it.
        return JsonParser.parseString(Request.sendPost(url, params)).getAsJsonObject();
    }

    /**
     * Posts to the stand-in as HttpTask does for the logged-in stall (its token from the app's
     * preferences): the JSON body when json is not null, else the form of keys and values.
     * Returns the whole reply.
     */
    public static JsonObject call(String url, String json, String... form) throws IOException {
        StringBuilder body = new StringBuilder(json == null ? "" : json);
        // A JSON body wins: when json is not null, the form pairs are ignored.
        for (int i = 0; json == null && i < form.length; i += 2) {
            // Values are URL-encoded as UTF-8, but keys are sent as given.
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        // The token is read from the app's preferences, so login() must have run for calls made on
        // behalf of the stall.
        conn.setRequestProperty("clientToken", UserUtil.getToken(RuntimeEnvironment.getApplication()));
        conn.setRequestProperty("clientRole", "simple");
        conn.setRequestProperty("Content-Type", json != null ? "application/json; charset=UTF-8"
                : "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // With the \A delimiter, next() returns the whole reply as one token. An empty reply has
        // no token to return.
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(scanner.next()).getAsJsonObject();
        }
    }

    /**
     * Registers a new stall boss (a phone of its own each call) in the first market and region.
     * Returns the phone; the password is 123456.
     */
    public static synchronized String register() throws IOException {
        start();
        // For example, the third call gives "1390000" + "0003" = 13900000003.
        String phone = "1390000" + String.format("%04d", ++phones);
        JsonArray markets = post(UrlUtil.FIND_MARKET_URL).getAsJsonArray("data");
        String marketId = markets.get(0).getAsJsonObject().get("id").getAsString();
        JsonArray regions = post(UrlUtil.FIND_MARKET_REGION_URL, "marketId", marketId).getAsJsonArray("data");
        // A code is requested for the number, and the last one sent to it is read back for the
        // register post.
        SMSSDK.getVerificationCode("86", phone);
        post(UrlUtil.REGISTER_URL, "phone", phone, "password", "123456", "stallsName", "档口" + phones,
                "marketId", marketId, "regionId", regions.get(0).getAsJsonObject().get("id").getAsString(),
                "verificationCode", SMSSDK.getLastCode("86", phone));
        return phone;
    }

    /**
     * Registers a new boss and logs in as the login screen does, keeping the token and boss in
     * the app's preferences, so a test can open the screens of a logged-in stall.
     */
    public static String login(Context context) throws IOException {
        String phone = register();
        JsonObject data = post(UrlUtil.LOGIN_URL, "phone", phone, "password", "123456", "line", "0")
                .getAsJsonObject("data");
        UserUtil.setToken(context, data.get("token").getAsString());
        // The boss is stored as the app's own BossUser, so screens that read it find a logged-in
        // stall.
        UserUtil.setBossUser(context, new Gson().fromJson(data.get("boss"), BossUser.class));
        return phone;
    }

    /**
     * Adds a capital account to the logged-in stall as the account screen does (ascription 0 boss,
     * 1 stall; type 0 cash) and returns its id; the reply must be 200.
     */
    public static long account(String name, int startMoney, int ascription, int type) throws IOException {
        // The name goes into the JSON unescaped, so it must not contain quotes or backslashes.
        return id(call(UrlUtil.BASE_URL + "userInfo/capitalAccountAdd", "{\"name\":\"" + name + "\",\"startMoney\":"
                + startMoney + ",\"accountAscription\":" + ascription + ",\"accountType\":" + type + "}"));
    }

    /**
     * Adds a named record of the logged-in stall (action stallsOwnerAdd, stallsCustomerAdd or
     * supplierAdd under userInfo/) as the app posts it; returns its id. The reply must be 200.
     */
    public static long add(String action, String name) throws IOException {
        return id(call(UrlUtil.BASE_URL + "userInfo/" + action, null, "name", name));
    }

    private static long id(JsonObject reply) {
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        // The returned id is data.id from the reply.
        return reply.getAsJsonObject("data").get("id").getAsLong();
    }

    /**
     * Runs the main looper while the app's requests go to the stand-in and back, until the
     * condition holds (or 10 s pass); returns the condition's last value.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Idling the main looper runs the callbacks that requests have posted back. The 20 ms
        // sleep gives their threads time to finish.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // The condition gets one last check after the 10 s deadline.
        return condition.getAsBoolean();
    }
}
