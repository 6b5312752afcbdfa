// Stand-in for the market server's "basis" module: the markets, their regions and the address
// regions (RegisterActivity, MeInfoActivity, CustomerInfoActivity, OwnerInfoActivity), and the
// current release that simple/findVersion answers with. No app screen creates these, so the lists
// below are the server's own configuration data.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class BasisModule {

    public static void register(MarketServer s) {
        final Store db = s.store();
        seed(db);

        s.open("basis/findMarket", r -> {
            return MarketServer.ok(db.all("market"));
        });

        s.open("basis/findMarketRegion", r -> {
            return MarketServer.ok(db.where("marketRegion", "marketId", r.needId("marketId")));
        });

        // 地区树: 每个地区 {id, name, childrenRegion}
        s.open("basis/findRegion", r -> {
            return MarketServer.ok(children(db, 0));
        });
    }

    private static JsonArray children(Store db, long parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject region : db.where("region", "parentId", parentId)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.l(region, "id"));
            o.addProperty("name", Store.s(region, "name"));
            o.add("childrenRegion", children(db, Store.l(region, "id")));
            list.add(o);
        }
        return list;
    }

    /** The full name of a last-level region ("广东省广州市白云区"), or null when there is none. */
    public static String addressName(Store db, long addressId) {
        JsonObject region = db.get("region", addressId);
        if (region == null || !db.where("region", "parentId", addressId).isEmpty()) {
            return null;
        }
        String name = "";
        while (region != null) {
            name = Store.s(region, "name") + name;
            region = db.get("region", Store.l(region, "parentId"));
        }
        return name;
    }

    private static void seed(Store db) {
        market(db, "江南果菜批发市场", "A区", "B区", "C区");
        market(db, "寿光农产品物流园", "一区", "二区", "三区");
        market(db, "新发地农产品批发市场", "蔬菜一区", "蔬菜二区");

        long gd = region(db, 0, "广东省");
        long gz = region(db, gd, "广州市");
        region(db, gz, "白云区");
        region(db, gz, "天河区");
        region(db, gz, "海珠区");
        long sz = region(db, gd, "深圳市");
        region(db, sz, "福田区");
        region(db, sz, "南山区");
        long sd = region(db, 0, "山东省");
        long wf = region(db, sd, "潍坊市");
        region(db, wf, "寿光市");
        region(db, wf, "青州市");
        long jn = region(db, sd, "济南市");
        region(db, jn, "历下区");
        long bj = region(db, 0, "北京市");
        long bjs = region(db, bj, "北京市");
        region(db, bjs, "丰台区");
        region(db, bjs, "海淀区");

        // 当前发布的版本, 与清单的 versionCode 和 versionName 相同
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", 1);
        version.addProperty("versionName", 1);
        db.add("version", version);
    }

    private static void market(Store db, String name, String... regions) {
        JsonObject m = new JsonObject();
        m.addProperty("name", name);
        db.add("market", m);
        for (String regionName : regions) {
            JsonObject r = new JsonObject();
            r.addProperty("name", regionName);
            r.addProperty("marketId", Store.l(m, "id"));
            db.add("marketRegion", r);
        }
    }

    private static long region(Store db, long parentId, String name) {
        JsonObject r = new JsonObject();
        r.addProperty("name", name);
        r.addProperty("parentId", parentId);
        return Store.l(db.add("region", r), "id");
    }
}
