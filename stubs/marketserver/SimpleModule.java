// Stand-in for the market server's "simple" module: register, login, find password and the
// version info (RegisterActivity, LoginActivity, FindPasswordActivity, HomeActivity, AboutActivity).
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.smssdk.SMSSDK;

import java.util.List;

public class SimpleModule {

    public static void register(final MarketServer s) {
        final Store db = s.store();

        // 注册: 档口, 老板, 以及档口自带的散客 (type 1) 和自营货主 (type 1)
        s.open("simple/register", r -> {
            if (!codeOk(r)) {
                return MarketServer.fail(202, "验证码错误");
            }
            String phone = r.need("phone");
            String password = r.need("password");
            String stallsName = r.need("stallsName");
            JsonObject market = db.get("market", r.needId("marketId"));
            JsonObject region = db.get("marketRegion", r.needId("regionId"));
            if (market == null || region == null || Store.l(region, "marketId") != Store.l(market, "id")) {
                return MarketServer.fail(211, "市场或区域不存在");
            }
            if (db.first("boss", "phone", phone) != null) {
                return MarketServer.fail(201, "该手机号已注册");
            }
            JsonObject boss = new JsonObject();
            boss.addProperty("phone", phone);
            boss.addProperty("password", password);
            boss.addProperty("nickName", stallsName);
            boss.addProperty("headUrl", "");
            db.add("boss", boss);

            JsonObject stalls = new JsonObject();
            stalls.addProperty("bossId", Store.l(boss, "id"));
            stalls.addProperty("nickName", stallsName);
            stalls.addProperty("phone", phone);
            stalls.addProperty("marketId", Store.l(market, "id"));
            stalls.addProperty("marketName", Store.s(market, "name"));
            stalls.addProperty("regionId", Store.l(region, "id"));
            stalls.addProperty("regionName", Store.s(region, "name"));
            stalls.addProperty("addressId", 0);
            stalls.addProperty("addressName", "");
            stalls.addProperty("addressInfo", "");
            stalls.addProperty("printTitle", stallsName);
            stalls.addProperty("settleTime", 0);
            stalls.addProperty("startBalanceMoney", 0d);
            db.add("stalls", stalls);
            long stallsId = Store.l(stalls, "id");

            JsonObject walkIn = UserInfoModule.newCustomer(stallsId, "散客", "", 100000);
            walkIn.addProperty("type", 1);
            db.add("stallsCustomer", walkIn);
            JsonObject self = UserInfoModule.newOwner(stallsId, "自营", "");
            self.addProperty("type", 1);
            db.add("stallsOwner", self);
            return MarketServer.ok(null);
        });

        // 登录: 手机号和密码对上才给 token 和老板 (带档口)
        s.open("simple/login", r -> {
            JsonObject boss = db.first("boss", "phone", r.str("phone", ""));
            if (boss == null || !r.str("password", "").equals(Store.s(boss, "password"))) {
                return MarketServer.fail(202, "手机号或密码错误");
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", s.newToken(Store.l(boss, "id")));
            data.add("boss", bossView(db, boss));
            return MarketServer.ok(data);
        });

        // 找回密码: 已注册的手机号换新密码 (201 = 验证失败)
        s.open("simple/findPassword", r -> {
            JsonObject boss = db.first("boss", "phone", r.str("phone", ""));
            if (boss == null || !codeOk(r) || !r.has("password")) {
                return MarketServer.fail(201, "验证失败");
            }
            boss.addProperty("password", r.str("password"));
            return MarketServer.ok(null);
        });

        // 版本信息: 表 version 里最新的一条 (versionCode, versionName, downUrl, remarks), 没有时为 null
        s.open("simple/findVersion", r -> {
            List<JsonObject> versions = db.all("version");
            return MarketServer.ok(versions.isEmpty() ? null : versions.get(versions.size() - 1));
        });
    }

    /**
     * The verification code, checked with the SMS stand-in (as the real server asks the SMS
     * service): it must be the one last sent to the phone (86); a phone no code was sent to has none.
     */
    private static boolean codeOk(Req r) {
        String sent = SMSSDK.getLastCode("86", r.str("phone", ""));
        return sent != null && sent.equals(r.str("verificationCode", ""));
    }

    /** The boss as LoginActivity stores it: no password, with its stalls. */
    public static JsonObject bossView(Store db, JsonObject boss) {
        JsonObject view = boss.deepCopy();
        view.remove("password");
        JsonArray stalls = new JsonArray();
        for (JsonObject st : db.where("stalls", "bossId", Store.l(boss, "id"))) {
            stalls.add(st.deepCopy());
        }
        view.add("stalls", stalls);
        return view;
    }
}
