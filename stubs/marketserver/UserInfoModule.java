// Stand-in for the market server's "userInfo" module: the stall's own info and head icon,
// customers, stall owners, suppliers (details, starting money, QR codes, signs and quotas),
// vegetables and their types, cars, capital accounts and messages. Every path needs a login;
// records are kept per stall (field stallsId).
//
// Computed amounts (other modules add their parts with MarketServer.addSum):
//   customer money  = its start arrears (table customerArrears) + sum "customer.money"
//   owner money     = startMoney + sum "owner.money";   owner arrears = customers' start arrears
//                     on the owner + sum "owner.arrears"
//   supplier money  = startMoney + sum "supplier.money"
//   account inMoney = sum "account.in", outMoney = sum "account.out", money = startMoney + in - out
// A customer, owner, supplier or account whose sum "<kind>.uses" is above 0 is not removed (202).
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static marketserver.MarketServer.fail;
import static marketserver.MarketServer.ok;
import static marketserver.MarketServer.reply;

public class UserInfoModule {

    public static final String CUSTOMER = "stallsCustomer";
    public static final String OWNER = "stallsOwner";
    public static final String SUPPLIER = "supplier";
    public static final String ACCOUNT = "capitalAccount";
    /** A customer's start arrears per owner: stallsCustomerId, stallsOwnerId, startMoney, money. */
    public static final String CUSTOMER_ARREARS = "customerArrears";
    public static final String VEGETABLES = "vegetables";
    public static final String VEGETABLES_TYPE = "vegetablesType";
    public static final String CAR = "car";
    public static final String MESSAGE = "message";
    /** serialNum 100000 means "no sequence number" (CustomerAddActivity, CustomerInfoActivity). */
    public static final int NO_SERIAL = 100000;

    public static void register(final MarketServer s) {
        final Store db = s.store();
        stallsInfo(s, db);
        customers(s, db);
        owners(s, db);
        suppliers(s, db);
        vegetables(s, db);
        cars(s, db);
        accounts(s, db);

        s.on("userInfo/findMessage", r -> {
            List<JsonObject> list = db.of(MESSAGE, r.stallsId);
            Collections.reverse(list);
            return ok(list);
        });
    }

    // ---- 档口信息 ----

    private static void stallsInfo(final MarketServer s, final Store db) {
        s.on("userInfo/updateStallsName", r -> {
            String name = r.need("nickName");
            r.stalls.addProperty("nickName", name);
            return ok(name);
        });
        s.on("userInfo/updatePassword", r -> {
            if (!r.str("oldPassword", "").equals(Store.s(r.boss, "password"))) {
                return fail(202, "原密码错误");
            }
            r.boss.addProperty("password", r.need("newPassword"));
            return ok(null);
        });
        s.on("userInfo/updateStallsMarket", r -> {
            JsonObject market = db.get("market", r.needId("marketId"));
            JsonObject region = db.get("marketRegion", r.needId("regionId"));
            if (market == null || region == null || Store.l(region, "marketId") != Store.l(market, "id")) {
                return fail(211, "市场或区域不存在");
            }
            r.stalls.addProperty("marketId", Store.l(market, "id"));
            r.stalls.addProperty("marketName", Store.s(market, "name"));
            r.stalls.addProperty("regionId", Store.l(region, "id"));
            r.stalls.addProperty("regionName", Store.s(region, "name"));
            return ok(r.stalls);
        });
        s.on("userInfo/updateStallsAddress", r -> setAddress(db, r, r.stalls));
        s.on("userInfo/updateStallsAddressInfo", r -> {
            String info = r.str("addressInfo", "");
            r.stalls.addProperty("addressInfo", info);
            return ok(info);
        });
        s.on("userInfo/updateStallsBalance", r -> {
            double balance = MarketServer.round(r.num("balance"));
            r.stalls.addProperty("startBalanceMoney", balance);
            return ok(balance);
        });
        s.on("userInfo/updateStallsPrintTitle", r -> {
            String title = r.str("printTitle", "");
            r.stalls.addProperty("printTitle", title);
            return ok(title);
        });
        s.on("userInfo/updateStallsSettleTime", r -> {
            int settleTime = r.integer("settleTime");
            if (!r.has("settleTime") || settleTime < 0 || settleTime > 23) {
                return fail(211, "结算时间应为 0 到 23 点");
            }
            r.stalls.addProperty("settleTime", settleTime);
            return ok(settleTime);
        });
        // 头像上传 (UploadFileTask: multipart, 文件在 "file"), 图片之后在 IMG_SERVER_URL + headUrl
        s.on("userInfo/updateHeadIcon", r -> {
            byte[] image = r.files.get("file");
            if (image == null || image.length == 0) {
                return fail(211, "没有图片");
            }
            String name = r.fileNames.get("file");
            String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
            String headUrl = "images/head/" + r.bossId + "_" + db.newId("headIcon") + ext;
            s.putFile(headUrl, image);
            r.boss.addProperty("headUrl", headUrl);
            return ok(headUrl);
        });
    }

    /** Sets addressId/addressName from the last-level region "addressId"; replies {addressId, addressName}. */
    private static Object setAddress(Store db, Req r, JsonObject record) {
        long addressId = r.needId("addressId");
        String name = BasisModule.addressName(db, addressId);
        if (name == null) {
            return fail(211, "地区不存在");
        }
        record.addProperty("addressId", addressId);
        record.addProperty("addressName", name);
        JsonObject data = new JsonObject();
        data.addProperty("addressId", addressId);
        data.addProperty("addressName", name);
        return ok(data);
    }

    // ---- 客户 ----

    public static JsonObject newCustomer(long stallsId, String name, String phone, int serialNum) {
        JsonObject c = new JsonObject();
        c.addProperty("stallsId", stallsId);
        c.addProperty("nickName", name);
        c.addProperty("phone", phone);
        c.addProperty("serialNum", serialNum);
        c.addProperty("type", 0);
        c.addProperty("sign", 0);
        c.addProperty("quota", 0d);
        c.addProperty("openId", "");
        c.addProperty("cardId", "");
        c.addProperty("addressId", 0);
        c.addProperty("addressName", "");
        c.addProperty("addressInfo", "");
        return c;
    }

    /** The customer's start arrears over all owners. */
    public static double customerStartMoney(Store db, long customerId) {
        double total = 0;
        for (JsonObject a : db.where(CUSTOMER_ARREARS, "stallsCustomerId", customerId)) {
            total += Store.d(a, "startMoney");
        }
        return MarketServer.round(total);
    }

    /** A copy of the customer with its money (arrears) computed. */
    public static JsonObject customerView(MarketServer s, JsonObject c) {
        JsonObject v = c.deepCopy();
        long id = Store.l(c, "id");
        v.addProperty("money", MarketServer.round(customerStartMoney(s.store(), id)
                + s.sum("customer.money", Store.l(c, "stallsId"), id)));
        return v;
    }

    public static JsonObject customer(Store db, Req r, String idField) {
        JsonObject c = db.get(CUSTOMER, r.needId(idField), r.stallsId);
        if (c == null) {
            throw new Req.BadData("客户不存在");
        }
        return c;
    }

    private static void customers(final MarketServer s, final Store db) {
        s.on("userInfo/findStallsCustomer", r -> {
            List<JsonObject> list = db.of(CUSTOMER, r.stallsId);
            Collections.sort(list, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    int c = Long.compare(Store.l(a, "serialNum"), Store.l(b, "serialNum"));
                    return c != 0 ? c : Long.compare(Store.l(a, "id"), Store.l(b, "id"));
                }
            });
            JsonArray data = new JsonArray();
            for (JsonObject c : list) {
                data.add(customerView(s, c));
            }
            return ok(data);
        });
        // 202 名称已有, 203 编号已有 (data 编号), 204 电话已有 (data 电话)
        s.on("userInfo/stallsCustomerAdd", r -> {
            String name = r.need("name");
            String phone = r.str("phone", "");
            int serialNum = r.has("serialNum") ? r.integer("serialNum") : NO_SERIAL;
            if (taken(db, CUSTOMER, r.stallsId, "nickName", name, 0)) {
                return fail(202, "客户名称已存在");
            }
            if (serialNum != NO_SERIAL && taken(db, CUSTOMER, r.stallsId, "serialNum", serialNum, 0)) {
                return reply(203, "" + serialNum);
            }
            if (!phone.equals("") && taken(db, CUSTOMER, r.stallsId, "phone", phone, 0)) {
                return reply(204, phone);
            }
            return ok(customerView(s, db.add(CUSTOMER, newCustomer(r.stallsId, name, phone, serialNum))));
        });
        s.on("userInfo/removeStallsCustomer", r -> {
            JsonObject c = customer(db, r, "id");
            long id = Store.l(c, "id");
            if (Store.i(c, "type") == 1 || customerStartMoney(db, id) != 0
                    || s.sum("customer.uses", r.stallsId, id) > 0) {
                return fail(202, "客户有往来记录，不能删除");
            }
            for (JsonObject a : db.where(CUSTOMER_ARREARS, "stallsCustomerId", id)) {
                db.remove(CUSTOMER_ARREARS, Store.l(a, "id"));
            }
            db.remove(CUSTOMER, id);
            return ok(null);
        });
        s.on("userInfo/initCustomerInfo", r -> {
            JsonObject c = customer(db, r, "stallsCustomerId");
            JsonObject data = new JsonObject();
            data.addProperty("addressName", Store.s(c, "addressName") == null ? "" : Store.s(c, "addressName"));
            data.addProperty("startMoney", customerStartMoney(db, Store.l(c, "id")));
            return ok(data);
        });
        s.on("userInfo/updateStallsCustomerAddress", r -> setAddress(db, r, customer(db, r, "stallsCustomerId")));
        s.on("userInfo/updateStallsCustomerAddressInfo", r -> {
            String info = r.str("addressInfo", "");
            customer(db, r, "stallsCustomerId").addProperty("addressInfo", info);
            return ok(info);
        });
        s.on("userInfo/updateStallsCustomerCardId", r -> {
            String cardId = r.str("cardId", "");
            customer(db, r, "stallsCustomerId").addProperty("cardId", cardId);
            return ok(cardId);
        });
        s.on("userInfo/updateStallsCustomerNickName", r -> {
            JsonObject c = customer(db, r, "stallsCustomerId");
            String name = r.need("nickName");
            if (taken(db, CUSTOMER, r.stallsId, "nickName", name, Store.l(c, "id"))) {
                return fail(202, "客户名称已存在");
            }
            c.addProperty("nickName", name);
            return ok(name);
        });
        s.on("userInfo/updateStallsCustomerPhone", r -> {
            JsonObject c = customer(db, r, "stallsCustomerId");
            String phone = r.str("phone", "");
            if (!phone.equals("") && taken(db, CUSTOMER, r.stallsId, "phone", phone, Store.l(c, "id"))) {
                return reply(202, phone);
            }
            c.addProperty("phone", phone);
            return ok(phone);
        });
        s.on("userInfo/updateStallsCustomerSerialNum", r -> {
            JsonObject c = customer(db, r, "stallsCustomerId");
            int serialNum = r.has("serialNum") ? r.integer("serialNum") : NO_SERIAL;
            if (serialNum != NO_SERIAL && taken(db, CUSTOMER, r.stallsId, "serialNum", serialNum, Store.l(c, "id"))) {
                return reply(202, "" + serialNum);
            }
            c.addProperty("serialNum", serialNum);
            return ok(serialNum);
        });
        // 标记: 0 正常, 1 黑名单, 2 限额; 改标记时额度清零
        s.on("userInfo/updateStallsCustomerSign", r -> {
            JsonObject c = customer(db, r, "stallsCustomerId");
            int sign = r.integer("sign");
            c.addProperty("sign", sign);
            c.addProperty("quota", 0d);
            return ok(sign);
        });
        s.on("userInfo/updateStallsCustomerQuota", r -> {
            JsonObject c = customer(db, r, "stallsCustomerId");
            double quota = MarketServer.round(r.needNum("quota"));
            if (quota < 0) {
                return fail(211, "额度不能为负数");
            }
            c.addProperty("quota", quota);
            return ok(quota);
        });
        // JSON: {stallsCustomers:[{id,..}], sign, quota}
        s.on("userInfo/batchCustomerSign", r -> {
            JsonObject body = r.body();
            int sign = Store.i(body, "sign");
            double quota = sign == 2 ? MarketServer.round(Store.d(body, "quota")) : 0;
            if (!body.has("stallsCustomers") || !body.get("stallsCustomers").isJsonArray()) {
                return fail(211, "没有选择客户");
            }
            for (JsonElement e : body.getAsJsonArray("stallsCustomers")) {
                JsonObject c = db.get(CUSTOMER, Store.l(e.getAsJsonObject(), "id"), r.stallsId);
                if (c != null) {
                    c.addProperty("sign", sign);
                    c.addProperty("quota", quota);
                }
            }
            return ok(null);
        });
        // 期初欠款 (按货主)
        s.on("userInfo/stallsCustomerStartMoney", r -> {
            JsonObject c = customer(db, r, "stallsCustomerId");
            JsonObject data = new JsonObject();
            JsonArray owners = new JsonArray();
            for (JsonObject o : db.of(OWNER, r.stallsId)) {
                owners.add(ownerView(s, o));
            }
            data.add("stallsOwners", owners);
            data.add("customerArrears", MarketServer.json(db.where(CUSTOMER_ARREARS, "stallsCustomerId", Store.l(c, "id"))));
            return ok(data);
        });
        s.on("userInfo/updateCustomerStartMoney", r -> {
            JsonObject c = customer(db, r, "stallsCustomerId");
            long customerId = Store.l(c, "id");
            JsonObject owner = db.get(OWNER, r.needId("stallsOwnerId"), r.stallsId);
            if (owner == null) {
                return fail(211, "货主不存在");
            }
            double startMoney = MarketServer.round(r.num("startMoney"));
            JsonObject arrears = null;
            for (JsonObject a : db.where(CUSTOMER_ARREARS, "stallsCustomerId", customerId)) {
                if (Store.l(a, "stallsOwnerId") == Store.l(owner, "id")) {
                    arrears = a;
                }
            }
            if (arrears == null) {
                arrears = new JsonObject();
                arrears.addProperty("stallsId", r.stallsId);
                arrears.addProperty("stallsOwnerId", Store.l(owner, "id"));
                arrears.addProperty("stallsCustomerId", customerId);
                db.add(CUSTOMER_ARREARS, arrears);
            }
            arrears.addProperty("startMoney", startMoney);
            arrears.addProperty("money", startMoney);
            JsonObject data = new JsonObject();
            data.addProperty("startMoney", customerStartMoney(db, customerId));
            data.addProperty("money", Store.d(customerView(s, c), "money"));
            return ok(data);
        });
        // 微信关注: 二维码内容是本服务器的关注页, 关注者 {openId, nickName} 记在客户的 openId (JSON 数组文本)
        s.on("userInfo/getCustomerQrcode", r -> {
            JsonObject c = customer(db, r, "customerId");
            return ok(r.baseUrl + "cashier/customerFollow?stallsId=" + r.stallsId + "&customerId=" + Store.l(c, "id"));
        });
        s.on("userInfo/customerClearQrcode", r -> {
            JsonObject c = customer(db, r, "customerId");
            String openId = r.need("openId");
            JsonArray kept = new JsonArray();
            for (JsonElement e : openIds(c)) {
                if (!openId.equals(Store.s(e.getAsJsonObject(), "openId"))) {
                    kept.add(e);
                }
            }
            String text = kept.size() == 0 ? "" : kept.toString();
            c.addProperty("openId", text);
            return ok(text);
        });
    }

    /** The customer's followers: the JSON array in its "openId" text (empty when none). */
    public static JsonArray openIds(JsonObject customer) {
        String text = Store.s(customer, "openId");
        if (text == null || text.trim().equals("")) {
            return new JsonArray();
        }
        return JsonParser.parseString(text).getAsJsonArray();
    }

    // ---- 货主 ----

    public static JsonObject newOwner(long stallsId, String name, String phone) {
        JsonObject o = new JsonObject();
        o.addProperty("stallsId", stallsId);
        o.addProperty("nickName", name);
        o.addProperty("phone", phone);
        o.addProperty("type", 0);
        o.addProperty("startMoney", 0d);
        o.addProperty("cardId", "");
        o.addProperty("addressId", 0);
        o.addProperty("addressName", "");
        o.addProperty("addressInfo", "");
        return o;
    }

    /** A copy of the owner with its money computed. */
    public static JsonObject ownerView(MarketServer s, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.addProperty("money", MarketServer.round(Store.d(o, "startMoney")
                + s.sum("owner.money", Store.l(o, "stallsId"), Store.l(o, "id"))));
        return v;
    }

    /** What customers owe on the owner's goods. */
    public static double ownerArrears(MarketServer s, JsonObject o) {
        long id = Store.l(o, "id");
        double total = 0;
        for (JsonObject a : s.store().where(CUSTOMER_ARREARS, "stallsOwnerId", id)) {
            total += Store.d(a, "startMoney");
        }
        return MarketServer.round(total + s.sum("owner.arrears", Store.l(o, "stallsId"), id));
    }

    /** The stall's own (self-support, type 1) owner. */
    public static JsonObject selfOwner(Store db, long stallsId) {
        for (JsonObject o : db.of(OWNER, stallsId)) {
            if (Store.i(o, "type") == 1) {
                return o;
            }
        }
        return null;
    }

    public static JsonObject owner(Store db, Req r, String idField) {
        JsonObject o = db.get(OWNER, r.needId(idField), r.stallsId);
        if (o == null) {
            throw new Req.BadData("货主不存在");
        }
        return o;
    }

    private static void owners(final MarketServer s, final Store db) {
        s.on("userInfo/findStallsOwner", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject o : db.of(OWNER, r.stallsId)) {
                data.add(ownerView(s, o));
            }
            return ok(data);
        });
        // 202 名称已有, 203 电话已有 (data 电话)
        s.on("userInfo/stallsOwnerAdd", r -> {
            String name = r.need("name");
            String phone = r.str("phone", "");
            if (taken(db, OWNER, r.stallsId, "nickName", name, 0)) {
                return fail(202, "货主名称已存在");
            }
            if (!phone.equals("") && taken(db, OWNER, r.stallsId, "phone", phone, 0)) {
                return reply(203, phone);
            }
            return ok(ownerView(s, db.add(OWNER, newOwner(r.stallsId, name, phone))));
        });
        s.on("userInfo/removeStallsOwner", r -> {
            JsonObject o = owner(db, r, "id");
            long id = Store.l(o, "id");
            boolean used = Store.i(o, "type") == 1 || !db.where(VEGETABLES, "stallsOwnerId", id).isEmpty()
                    || s.sum("owner.uses", r.stallsId, id) > 0;
            for (JsonObject a : db.where(CUSTOMER_ARREARS, "stallsOwnerId", id)) {
                used = used || Store.d(a, "startMoney") != 0;
            }
            if (used) {
                return fail(202, "货主有往来记录，不能删除");
            }
            for (JsonObject a : db.where(CUSTOMER_ARREARS, "stallsOwnerId", id)) {
                db.remove(CUSTOMER_ARREARS, Store.l(a, "id"));
            }
            db.remove(OWNER, id);
            return ok(null);
        });
        s.on("userInfo/initOwnerInfo", r -> {
            JsonObject o = owner(db, r, "stallsOwnerId");
            JsonObject data = new JsonObject();
            data.addProperty("addressName", Store.s(o, "addressName") == null ? "" : Store.s(o, "addressName"));
            data.addProperty("arrears", ownerArrears(s, o));
            return ok(data);
        });
        s.on("userInfo/updateStallsOwnerAddress", r -> setAddress(db, r, owner(db, r, "stallsOwnerId")));
        s.on("userInfo/updateStallsOwnerAddressInfo", r -> {
            String info = r.str("addressInfo", "");
            owner(db, r, "stallsOwnerId").addProperty("addressInfo", info);
            return ok(info);
        });
        s.on("userInfo/updateStallsOwnerCardId", r -> {
            String cardId = r.str("cardId", "");
            owner(db, r, "stallsOwnerId").addProperty("cardId", cardId);
            return ok(cardId);
        });
        s.on("userInfo/updateStallsOwnerNickName", r -> {
            JsonObject o = owner(db, r, "stallsOwnerId");
            String name = r.need("nickName");
            if (taken(db, OWNER, r.stallsId, "nickName", name, Store.l(o, "id"))) {
                return fail(202, "货主名称已存在");
            }
            o.addProperty("nickName", name);
            return ok(name);
        });
        s.on("userInfo/updateStallsOwnerPhone", r -> {
            JsonObject o = owner(db, r, "stallsOwnerId");
            String phone = r.str("phone", "");
            if (!phone.equals("") && taken(db, OWNER, r.stallsId, "phone", phone, Store.l(o, "id"))) {
                return reply(202, phone);
            }
            o.addProperty("phone", phone);
            return ok(phone);
        });
        s.on("userInfo/updateOwnerStartMoney", r -> {
            JsonObject o = owner(db, r, "stallsOwnerId");
            o.addProperty("startMoney", MarketServer.round(r.num("startMoney")));
            return ok(ownerView(s, o));
        });
    }

    // ---- 供应商 ----

    public static JsonObject supplierView(MarketServer s, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.addProperty("money", MarketServer.round(Store.d(o, "startMoney")
                + s.sum("supplier.money", Store.l(o, "stallsId"), Store.l(o, "id"))));
        return v;
    }

    public static JsonObject supplier(Store db, Req r, String idField) {
        JsonObject o = db.get(SUPPLIER, r.needId(idField), r.stallsId);
        if (o == null) {
            throw new Req.BadData("供应商不存在");
        }
        return o;
    }

    private static void suppliers(final MarketServer s, final Store db) {
        s.on("userInfo/findSupplier", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject o : db.of(SUPPLIER, r.stallsId)) {
                data.add(supplierView(s, o));
            }
            return ok(data);
        });
        s.on("userInfo/supplierAdd", r -> {
            String name = r.need("name");
            if (taken(db, SUPPLIER, r.stallsId, "nickName", name, 0)) {
                return fail(202, "供应商名称已存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("stallsId", r.stallsId);
            o.addProperty("nickName", name);
            o.addProperty("phone", r.str("phone", ""));
            o.addProperty("startMoney", 0d);
            return ok(supplierView(s, db.add(SUPPLIER, o)));
        });
        s.on("userInfo/removeSupplier", r -> {
            JsonObject o = supplier(db, r, "id");
            if (s.sum("supplier.uses", r.stallsId, Store.l(o, "id")) > 0) {
                return fail(202, "供应商有往来记录，不能删除");
            }
            db.remove(SUPPLIER, Store.l(o, "id"));
            return ok(null);
        });
        s.on("userInfo/updateSupplierNickName", r -> {
            JsonObject o = supplier(db, r, "supplierId");
            String name = r.need("nickName");
            if (taken(db, SUPPLIER, r.stallsId, "nickName", name, Store.l(o, "id"))) {
                return fail(202, "供应商名称已存在");
            }
            o.addProperty("nickName", name);
            return ok(name);
        });
        s.on("userInfo/updateSupplierPhone", r -> {
            String phone = r.str("phone", "");
            supplier(db, r, "supplierId").addProperty("phone", phone);
            return ok(phone);
        });
        s.on("userInfo/updateSupplierStartMoney", r -> {
            JsonObject o = supplier(db, r, "supplierId");
            o.addProperty("startMoney", MarketServer.round(r.num("startMoney")));
            JsonObject v = supplierView(s, o);
            JsonObject data = new JsonObject();
            data.addProperty("startMoney", Store.d(v, "startMoney"));
            data.addProperty("money", Store.d(v, "money"));
            return ok(data);
        });
    }

    // ---- 果蔬和分类 ----

    /** A copy of the vegetable with its owner's and type's current names. */
    public static JsonObject vegetablesView(Store db, JsonObject veg) {
        JsonObject v = veg.deepCopy();
        long stallsId = Store.l(veg, "stallsId");
        long ownerId = Store.l(veg, "stallsOwnerId");
        JsonObject owner = ownerId == 0 ? selfOwner(db, stallsId) : db.get(OWNER, ownerId);
        if (owner != null) {
            v.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
        }
        JsonObject type = db.get(VEGETABLES_TYPE, Store.l(veg, "vegetablesTypeId"), stallsId);
        if (type != null) {
            v.addProperty("vegetablesTypeName", Store.s(type, "name"));
        }
        return v;
    }

    private static JsonArray vegetablesViews(Store db, List<JsonObject> list) {
        JsonArray data = new JsonArray();
        for (JsonObject v : list) {
            data.add(vegetablesView(db, v));
        }
        return data;
    }

    private static final String[] VEGETABLES_FIELDS = {"standardWeight", "weighMoney", "reduceWeight",
            "stallsPackageMoney", "ownerPackageMoney"};

    /** Copies name, unit, type and the five amounts from the posted vegetable. */
    private static void fillVegetables(Store db, Req r, JsonObject body, JsonObject veg) {
        String name = Store.s(body, "name");
        String unit = Store.s(body, "unit");
        if (name == null || name.equals("") || unit == null || unit.equals("")) {
            throw new Req.BadData("名称和单位不能为空");
        }
        long typeId = Store.l(body, "vegetablesTypeId");
        if (typeId != 0 && db.get(VEGETABLES_TYPE, typeId, r.stallsId) == null) {
            throw new Req.BadData("分类不存在");
        }
        veg.addProperty("name", name);
        veg.addProperty("unit", unit);
        veg.addProperty("vegetablesTypeId", typeId);
        if (Store.s(body, "vegetablesTypeName") != null) {
            veg.addProperty("vegetablesTypeName", Store.s(body, "vegetablesTypeName"));
        }
        for (String f : VEGETABLES_FIELDS) {
            veg.addProperty(f, Store.d(body, f));
        }
    }

    private static void vegetables(final MarketServer s, final Store db) {
        s.on("userInfo/findAllVegetables", r -> ok(vegetablesViews(db, db.of(VEGETABLES, r.stallsId))));
        s.on("userInfo/findVegetables", r -> {
            final long ownerId = r.lng("stallsOwnerId");
            return ok(vegetablesViews(db, db.where(VEGETABLES, v -> Store.l(v, "stallsId") == r.stallsId
                    && Store.l(v, "stallsOwnerId") == ownerId)));
        });
        // 自营果蔬: 货主 id 为 0 或档口的自营货主
        s.on("userInfo/findSelfVegetables", r -> {
            JsonObject self = selfOwner(db, r.stallsId);
            final long selfId = self == null ? 0 : Store.l(self, "id");
            return ok(vegetablesViews(db, db.where(VEGETABLES, v -> Store.l(v, "stallsId") == r.stallsId
                    && (Store.l(v, "stallsOwnerId") == 0 || Store.l(v, "stallsOwnerId") == selfId))));
        });
        // JSON: Vegetables
        s.on("userInfo/vegetablesAdd", r -> {
            JsonObject body = r.body();
            long ownerId = Store.l(body, "stallsOwnerId");
            if (ownerId != 0 && db.get(OWNER, ownerId, r.stallsId) == null) {
                return fail(211, "货主不存在");
            }
            JsonObject veg = new JsonObject();
            veg.addProperty("stallsId", r.stallsId);
            veg.addProperty("stallsOwnerId", ownerId);
            veg.addProperty("belongId", Store.l(body, "belongId"));
            veg.addProperty("isRemove", 0);
            fillVegetables(db, r, body, veg);
            return ok(vegetablesView(db, db.add(VEGETABLES, veg)));
        });
        s.on("userInfo/vegetablesEdit", r -> {
            JsonObject body = r.body();
            JsonObject veg = db.get(VEGETABLES, Store.l(body, "id"), r.stallsId);
            if (veg == null) {
                return fail(211, "果蔬不存在");
            }
            fillVegetables(db, r, body, veg);
            return ok(vegetablesView(db, veg));
        });
        s.on("userInfo/vegetablesDel", r -> {
            JsonObject veg = db.get(VEGETABLES, r.needId("id"), r.stallsId);
            if (veg == null) {
                return fail(211, "果蔬不存在");
            }
            db.remove(VEGETABLES, Store.l(veg, "id"));
            return ok(null);
        });

        s.on("userInfo/findVegetablesType", r -> ok(db.of(VEGETABLES_TYPE, r.stallsId)));
        s.on("userInfo/vegetablesTypeAdd", r -> {
            JsonObject type = new JsonObject();
            type.addProperty("name", r.need("name"));
            type.addProperty("stallsId", r.stallsId);
            return ok(db.add(VEGETABLES_TYPE, type));
        });
        s.on("userInfo/vegetablesTypeEdit", r -> {
            JsonObject type = db.get(VEGETABLES_TYPE, r.needId("id"), r.stallsId);
            if (type == null) {
                return fail(211, "分类不存在");
            }
            type.addProperty("name", r.need("name"));
            return ok(type);
        });
        // 删除分类后, 它的果蔬变为未分类 (id 0)
        s.on("userInfo/vegetablesTypeDel", r -> {
            JsonObject type = db.get(VEGETABLES_TYPE, r.needId("id"), r.stallsId);
            if (type == null) {
                return fail(211, "分类不存在");
            }
            long id = Store.l(type, "id");
            for (JsonObject veg : db.where(VEGETABLES, "vegetablesTypeId", id)) {
                if (Store.l(veg, "stallsId") == r.stallsId) {
                    veg.addProperty("vegetablesTypeId", 0);
                    veg.addProperty("vegetablesTypeName", "");
                }
            }
            db.remove(VEGETABLES_TYPE, id);
            return ok(null);
        });
    }

    // ---- 车辆 ----

    private static void cars(final MarketServer s, final Store db) {
        s.on("userInfo/findCar", r -> ok(db.of(CAR, r.stallsId)));
        // JSON: Car {driverName, carNumber}
        s.on("userInfo/carAdd", r -> {
            JsonObject body = r.body();
            JsonObject car = new JsonObject();
            car.addProperty("stallsId", r.stallsId);
            car.addProperty("driverName", Store.s(body, "driverName"));
            car.addProperty("carNumber", Store.s(body, "carNumber"));
            return ok(db.add(CAR, car));
        });
        s.on("userInfo/carEdit", r -> {
            JsonObject body = r.body();
            JsonObject car = db.get(CAR, Store.l(body, "id"), r.stallsId);
            if (car == null) {
                return fail(211, "车辆不存在");
            }
            car.addProperty("driverName", Store.s(body, "driverName"));
            car.addProperty("carNumber", Store.s(body, "carNumber"));
            return ok(car);
        });
        s.on("userInfo/carRemove", r -> {
            JsonObject car = db.get(CAR, r.needId("carId"), r.stallsId);
            if (car == null) {
                return fail(211, "车辆不存在");
            }
            db.remove(CAR, Store.l(car, "id"));
            return ok(null);
        });
    }

    // ---- 资金账户 (accountAscription 0 老板, 1 档口; accountType 0 现金, 1 银行卡, 2 微信, 3 支付宝) ----

    public static JsonObject accountView(MarketServer s, JsonObject a) {
        JsonObject v = a.deepCopy();
        long stallsId = Store.l(a, "stallsId");
        long id = Store.l(a, "id");
        double in = s.sum("account.in", stallsId, id);
        double out = s.sum("account.out", stallsId, id);
        v.addProperty("inMoney", in);
        v.addProperty("outMoney", out);
        v.addProperty("money", MarketServer.round(Store.d(a, "startMoney") + in - out));
        return v;
    }

    /** The stall's capital account named by the field (bad data when there is none). */
    public static JsonObject account(Store db, Req r, String field) {
        JsonObject a = db.get(ACCOUNT, r.needId(field), r.stallsId);
        if (a == null) {
            throw new Req.BadData("资金账户不存在");
        }
        return a;
    }

    /** Writes the account's id and name into the record's two fields. */
    public static void setAccount(JsonObject o, JsonObject account, String idField, String nameField) {
        o.addProperty(idField, Store.l(account, "id"));
        o.addProperty(nameField, Store.s(account, "name"));
    }

    /** A copy with the account's current name (the stored name when the account is gone). */
    public static JsonObject withAccountName(Store db, JsonObject o, String idField, String nameField) {
        JsonObject v = o.deepCopy();
        JsonObject a = db.get(ACCOUNT, Store.l(o, idField));
        if (a != null) {
            v.addProperty(nameField, Store.s(a, "name"));
        }
        return v;
    }

    private static JsonArray accountViews(MarketServer s, long stallsId, int ascription) {
        JsonArray data = new JsonArray();
        for (JsonObject a : s.store().of(ACCOUNT, stallsId)) {
            if (ascription < 0 || Store.i(a, "accountAscription") == ascription) {
                data.add(accountView(s, a));
            }
        }
        return data;
    }

    private static void accounts(final MarketServer s, final Store db) {
        s.on("userInfo/findCapitalAccount", r -> ok(accountViews(s, r.stallsId, -1)));
        s.on("userInfo/findBossCapitalAccount", r -> ok(accountViews(s, r.stallsId, 0)));
        s.on("userInfo/findStallsCapitalAccount", r -> ok(accountViews(s, r.stallsId, 1)));
        // 账户列表和老板/档口账户的收支合计
        s.on("userInfo/initCapitalAccount", r -> {
            JsonArray accounts = accountViews(s, r.stallsId, -1);
            double[] in = new double[2];
            double[] out = new double[2];
            for (JsonElement e : accounts) {
                JsonObject a = e.getAsJsonObject();
                int k = Store.i(a, "accountAscription") == 0 ? 0 : 1;
                in[k] += Store.d(a, "inMoney");
                out[k] += Store.d(a, "outMoney");
            }
            JsonObject data = new JsonObject();
            data.add("capitalAccounts", accounts);
            data.add("bossCapitalAccountDetailed", inOut(in[0], out[0]));
            data.add("stallsCapitalAccountDetailed", inOut(in[1], out[1]));
            return ok(data);
        });
        // JSON: CapitalAccount {name, startMoney, accountAscription, accountType, isRemove}
        s.on("userInfo/capitalAccountAdd", r -> {
            JsonObject body = r.body();
            String name = Store.s(body, "name");
            if (name == null || name.equals("")) {
                return fail(211, "账户名称不能为空");
            }
            JsonObject a = new JsonObject();
            a.addProperty("stallsId", r.stallsId);
            a.addProperty("name", name);
            a.addProperty("startMoney", MarketServer.round(Store.d(body, "startMoney")));
            a.addProperty("accountAscription", Store.i(body, "accountAscription"));
            a.addProperty("accountType", Store.i(body, "accountType"));
            a.addProperty("isRemove", Store.i(body, "isRemove"));
            return ok(accountView(s, db.add(ACCOUNT, a)));
        });
        s.on("userInfo/capitalAccountEdit", r -> {
            JsonObject body = r.body();
            JsonObject a = db.get(ACCOUNT, Store.l(body, "id"), r.stallsId);
            String name = Store.s(body, "name");
            if (a == null || name == null || name.equals("")) {
                return fail(211, "账户不存在");
            }
            a.addProperty("name", name);
            a.addProperty("startMoney", MarketServer.round(Store.d(body, "startMoney")));
            return ok(accountView(s, a));
        });
        s.on("userInfo/capitalAccountRemove", r -> {
            JsonObject a = db.get(ACCOUNT, r.needId("capitalAccountId"), r.stallsId);
            if (a == null) {
                return fail(211, "账户不存在");
            }
            if (s.sum("account.uses", r.stallsId, Store.l(a, "id")) > 0) {
                return fail(202, "账户已使用，不能删除");
            }
            db.remove(ACCOUNT, Store.l(a, "id"));
            return ok(null);
        });
    }

    private static JsonObject inOut(double in, double out) {
        JsonObject o = new JsonObject();
        o.addProperty("inMoney", MarketServer.round(in));
        o.addProperty("outMoney", MarketServer.round(out));
        return o;
    }

    // ---- 帮助 ----

    /** True when another record of the stall (not exceptId) has the same value in the field. */
    private static boolean taken(Store db, String table, long stallsId, String field, Object value, long exceptId) {
        for (JsonObject o : db.where(table, field, value)) {
            if (Store.l(o, "stallsId") == stallsId && Store.l(o, "id") != exceptId) {
                return true;
            }
        }
        return false;
    }
}
