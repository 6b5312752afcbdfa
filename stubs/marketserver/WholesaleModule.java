// Stand-in for the market server's "wholesale" module: the stall's wholesale documents
// (StockWholesale: what a customer bought, from the vegetables of the trains on sale) in their
// lists of confirmed, saved and reserved ones, adding, saving, confirming, changing and removing
// them, and each document's part per train (Wholesale) as the train and the customer screens list
// them. Every path needs a login; records are kept per stall (field stallsId).
//
// Tables:
//   stockWholesale  StockWholesale {stallsCustomerId, stallsCustomerName, salespersonId, time (kept, or
//                   confirmed), confirmTime, state (0 saved, 1 confirmed, 2 reserved), wesay (0 full screens,
//                   1 simple ones), weightMode, carNum, carMoney, remarks, documentNumber and documentIndex
//                   (given when confirmed), number, weight, weighMoney, stallsPackageMoney, ownerPackageMoney,
//                   money (= the vegetables' money + weigh and package money + car money), paymentMoney and
//                   discountMoney (0: nothing is paid by keeping a document), wholesaleVegetables
//                   [WholesaleVegetables + {id, wholesaleId, trainVegetablesId, trainId, stallsOwnerId}]}
//   wholesale       Wholesale, a document's part on one train {stockWholesaleId, stockWholesaleDocumentNumber,
//                   documentNumber, documentIndex, trainId, trainNum, stallsCustomerId, stallsOwnerId,
//                   salespersonId, time, confirmTime, state, wesay, weightMode, carNum, carMoney (the
//                   document's, on its first part), remarks, number, weight, weighMoney, stallsPackageMoney,
//                   ownerPackageMoney, money, paymentMoney 0, discountMoney 0}; kept in step with its document.
// Only confirmed documents count as sold (TrainModule.Stock) and as owed. A document's (a part's)
// arrears = money - paymentMoney - discountMoney - what was collected against it afterwards.
//
// Sums read: stockWholesale.collected (document id), wholesale.collected (part id): collected
//   against it (receivables module).
// Sums published (MarketServer.addSum):
//   customer.money (customer id) money of the customer's confirmed documents;  customer.uses: the
//                   customer's documents (any state)
//   owner.arrears  (owner id)    money - paymentMoney - discountMoney of the confirmed parts on the owner's trains
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static marketserver.MarketServer.fail;
import static marketserver.MarketServer.ok;
import static marketserver.MarketServer.round;
import static marketserver.Store.newestFirst;

/**
 * Registers on a MarketServer the routes for wholesale documents, the per-stall lists of them, the
 * per-train parts and the customer and owner sums. Adding, re-saving and updating a document each
 * run check first (a customer of the stall, a state from 0 to 2, a confirmed document with at
 * least one row, and every row's train still on sale). Then apply rewrites the stored document's
 * rows and totals, and numbers the document when it is first confirmed. Then syncParts regroups
 * the rows by train into one Wholesale part each, putting the car money on the first part and
 * deleting the parts of trains that are no longer in the document. The views copy the stored
 * records, fill in current names, and subtract collected sums from the arrears only when the
 * document is confirmed.
 */
public class WholesaleModule {

    public static final String STOCK_WHOLESALE = "stockWholesale";
    public static final String WHOLESALE = "wholesale";
    public static final int SAVED = 0;
    public static final int CONFIRMED = 1;
    public static final int RESERVED = 2;

    /** Amounts of a wholesale vegetable taken as posted. */
    private static final String[] ROW_AMOUNTS = {"standardWeight", "skinWeight", "grossWeight", "reduceWeight", "netWeight",
            "unitPrice", "numPrice", "stallsPackageMoney", "ownerPackageMoney", "weighMoney", "money", "defaultWeighMoney",
            "defaultReduceWeight", "defaultStallsPackageMoney", "defaultOwnerPackageMoney"};

    public static void register(final MarketServer s) {
        final Store db = s.store();
        documents(s, db);
        lists(s, db);
        parts(s, db);
        sums(s, db);
    }

    // ---- 批发单: 开单, 保存, 预订, 确认, 修改, 删除 ----

    private static void documents(final MarketServer s, final Store db) {
        // JSON StockWholesale {stallsCustomerId, state, wesay, weightMode, carNum, carMoney, remarks,
        // wholesaleVegetables}; 202 有车次已完成, 211 数据错误
        s.on("wholesale/stockWholesaleAdd", r -> {
            JsonObject body = r.body();
            int code = check(db, r, body);
            if (code != 0) {
                return refusal(code);
            }
            JsonObject doc = new JsonObject();
            doc.addProperty("id", db.newId(STOCK_WHOLESALE));
            doc.addProperty("stallsId", r.stallsId);
            doc.addProperty("salespersonId", r.bossId);
            doc.addProperty("time", Store.now());
            doc.addProperty("confirmTime", "");
            doc.addProperty("documentNumber", "");
            doc.addProperty("documentIndex", 0);
            apply(db, r, body, doc);
            db.add(STOCK_WHOLESALE, doc);
            syncParts(db, doc);
            return ok(submitted(s, doc));
        });
        // JSON StockWholesale {id, ..}: 保存或预订的单据再保存、预订或确认; 203 不是保存或预订的单据
        s.on("wholesale/stockWholesaleSaveAdd", r -> {
            JsonObject body = r.body();
            JsonObject doc = db.get(STOCK_WHOLESALE, Store.l(body, "id"), r.stallsId);
            if (doc == null || Store.i(doc, "state") == CONFIRMED) {
                return fail(203, "该单据不是保存或预订的单据");
            }
            int code = check(db, r, body);
            if (code != 0) {
                return refusal(code);
            }
            apply(db, r, body, doc);
            syncParts(db, doc);
            return ok(submitted(s, doc));
        });
        // JSON StockWholesale {id, ..}: 改已确认的单据; 202 有车次已完成, 203 未确认, 204 已有收款
        s.on("wholesale/stockWholesaleUpdate", r -> {
            JsonObject body = r.body();
            JsonObject doc = db.get(STOCK_WHOLESALE, Store.l(body, "id"), r.stallsId);
            if (doc == null || Store.i(doc, "state") != CONFIRMED) {
                return fail(203, "该单据尚未确认");
            }
            if (hasFinishedTrain(db, doc)) {
                return fail(202, "该车次已结算");
            }
            if (paid(s, doc)) {
                return fail(204, "已有客户付款");
            }
            body.addProperty("state", CONFIRMED);
            int code = check(db, r, body);
            if (code != 0) {
                return refusal(code);
            }
            apply(db, r, body, doc);
            syncParts(db, doc);
            return ok(submitted(s, doc));
        });
        s.on("wholesale/stockSaveWholesaleRemove", r -> removeDocument(db, r, SAVED));
        s.on("wholesale/stockReserveWholesaleRemove", r -> removeDocument(db, r, RESERVED));
        // 202 有车次已完成, 203 未确认, 204 已有收款
        s.on("wholesale/stockConfirmWholesaleRemove", r -> {
            JsonObject doc = db.get(STOCK_WHOLESALE, r.needId("stockWholesaleId"), r.stallsId);
            if (doc == null || Store.i(doc, "state") != CONFIRMED) {
                return fail(203, "该单据尚未确认");
            }
            if (hasFinishedTrain(db, doc)) {
                return fail(202, "该车次已结算");
            }
            if (paid(s, doc)) {
                return fail(204, "已有客户付款");
            }
            remove(db, doc);
            return ok(null);
        });
        s.on("wholesale/findStockWholesaleInfo", r -> {
            JsonObject doc = db.get(STOCK_WHOLESALE, r.needId("stockWholesaleId"), r.stallsId);
            return doc == null ? fail(211, "单据不存在") : ok(documentView(s, doc));
        });
    }

    private static JsonObject refusal(int code) {
        return fail(code, code == 202 ? "该车次已结算" : "数据错误");
    }

    /** Removes a saved (or reserved) document; 202 when it is not one. */
    private static Object removeDocument(Store db, Req r, int state) {
        JsonObject doc = db.get(STOCK_WHOLESALE, r.needId("stockWholesaleId"), r.stallsId);
        if (doc == null || Store.i(doc, "state") != state) {
            return fail(202, state == SAVED ? "该单据不是保存单" : "该单据不是预订单");
        }
        remove(db, doc);
        return ok(null);
    }

    private static void remove(Store db, JsonObject doc) {
        for (JsonObject part : db.where(WHOLESALE, "stockWholesaleId", Store.l(doc, "id"))) {
            db.remove(WHOLESALE, Store.l(part, "id"));
        }
        db.remove(STOCK_WHOLESALE, Store.l(doc, "id"));
    }

    /** 0 when the posted document can be kept; 211 bad data, 202 one of its trains is no longer on sale. */
    private static int check(Store db, Req r, JsonObject body) {
        int state = Store.i(body, "state");
        JsonArray rows = TrainModule.array(body, "wholesaleVegetables");
        if (db.get(UserInfoModule.CUSTOMER, Store.l(body, "stallsCustomerId"), r.stallsId) == null
                || state < SAVED || state > RESERVED || (state == CONFIRMED && rows.size() == 0)) {
            return 211;
        }
        for (JsonElement e : rows) {
            JsonObject w = e.getAsJsonObject();
            JsonObject tv = db.get(TrainModule.TRAIN_VEGETABLES, Store.l(w, "trainVegetablesId"), r.stallsId);
            JsonObject train = tv == null ? null : db.get(TrainModule.TRAIN, Store.l(tv, "trainId"));
            if (train == null || Store.i(w, "number") < 0 || Store.d(w, "netWeight") < 0 || Store.d(w, "money") < 0) {
                return 211;
            }
            if (Store.i(train, "state") != TrainModule.SELLING) {
                return 202;
            }
        }
        return 0;
    }

    /** Writes the posted (checked) document into the stored one and sums it up; confirming gives it its number. */
    private static void apply(Store db, Req r, JsonObject body, JsonObject doc) {
        int state = Store.i(body, "state");
        boolean confirming = state == CONFIRMED && Store.i(doc, "state") != CONFIRMED;
        JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(body, "stallsCustomerId"), r.stallsId);
        List<Long> oldRowIds = new ArrayList<Long>();
        for (JsonElement e : TrainModule.array(doc, "wholesaleVegetables")) {
            oldRowIds.add(Store.l(e.getAsJsonObject(), "id"));
        }
        doc.addProperty("stallsCustomerId", Store.l(customer, "id"));
        doc.addProperty("stallsCustomerName", Store.s(customer, "nickName"));
        doc.addProperty("state", state);
        doc.addProperty("wesay", Store.i(body, "wesay"));
        doc.addProperty("weightMode", Store.i(body, "weightMode"));
        doc.addProperty("carNum", Store.s(body, "carNum") == null ? "" : Store.s(body, "carNum"));
        doc.addProperty("carMoney", round(Store.d(body, "carMoney")));
        doc.addProperty("remarks", Store.s(body, "remarks") == null ? "" : Store.s(body, "remarks"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : TrainModule.array(body, "wholesaleVegetables")) {
            JsonObject posted = e.getAsJsonObject();
            JsonObject tv = db.get(TrainModule.TRAIN_VEGETABLES, Store.l(posted, "trainVegetablesId"));
            JsonObject train = db.get(TrainModule.TRAIN, Store.l(tv, "trainId"));
            long id = Store.l(posted, "id");
            JsonObject w = new JsonObject();
            w.addProperty("id", id > 0 && oldRowIds.contains(id) ? id : db.newId("wholesaleVegetables"));
            w.addProperty("stallsId", r.stallsId);
            w.addProperty("wholesaleId", 0);
            w.addProperty("trainVegetablesId", Store.l(tv, "id"));
            w.addProperty("trainId", Store.l(train, "id"));
            w.addProperty("trainNum", Store.s(train, "trainNum"));
            w.addProperty("stallsOwnerId", Store.l(train, "stallsOwnerId"));
            w.addProperty("stallsCustomerId", Store.l(customer, "id"));
            w.addProperty("vegetablesId", Store.l(tv, "vegetablesId"));
            w.addProperty("vegetablesName", Store.s(tv, "vegetablesName"));
            w.addProperty("vegetablesUnit", Store.s(tv, "vegetablesUnit"));
            w.addProperty("mode", Store.i(posted, "mode"));
            w.addProperty("number", Store.i(posted, "number"));
            for (String f : ROW_AMOUNTS) {
                w.addProperty(f, round(Store.d(posted, f)));
            }
            rows.add(w);
        }
        doc.add("wholesaleVegetables", rows);
        totals(doc, rows, Store.d(doc, "carMoney"));
        doc.addProperty("paymentMoney", 0d);
        doc.addProperty("discountMoney", 0d);
        if (confirming) {
            String now = Store.now();
            String day = Store.day(now, Store.i(r.stalls, "settleTime"));
            long index = db.newId("documentIndex/" + r.stallsId + "/" + day);
            doc.addProperty("time", now);
            doc.addProperty("confirmTime", now);
            doc.addProperty("documentIndex", index);
            doc.addProperty("documentNumber", "PF" + day.replace("-", "") + String.format("%03d", index));
        }
    }

    /** number, weight, weigh and package money, and money (with the car money) of the rows. */
    private static void totals(JsonObject o, JsonArray rows, double carMoney) {
        int number = 0;
        double weight = 0;
        double weighMoney = 0;
        double stallsPackageMoney = 0;
        double ownerPackageMoney = 0;
        double money = 0;
        for (JsonElement e : rows) {
            JsonObject w = e.getAsJsonObject();
            number += Store.i(w, "number");
            weight += Store.d(w, "netWeight");
            weighMoney += Store.d(w, "weighMoney");
            stallsPackageMoney += Store.d(w, "stallsPackageMoney");
            ownerPackageMoney += Store.d(w, "ownerPackageMoney");
            money += Store.d(w, "money");
        }
        o.addProperty("number", number);
        o.addProperty("weight", round(weight));
        o.addProperty("weighMoney", round(weighMoney));
        o.addProperty("stallsPackageMoney", round(stallsPackageMoney));
        o.addProperty("ownerPackageMoney", round(ownerPackageMoney));
        o.addProperty("money", round(money + weighMoney + stallsPackageMoney + ownerPackageMoney + carMoney));
    }

    /** Keeps one part per train of the document, in step with it (the car money on the first part). */
    private static void syncParts(Store db, JsonObject doc) {
        long docId = Store.l(doc, "id");
        Map<Long, JsonObject> old = new HashMap<Long, JsonObject>();
        for (JsonObject part : db.where(WHOLESALE, "stockWholesaleId", docId)) {
            old.put(Store.l(part, "trainId"), part);
        }
        Map<Long, JsonArray> byTrain = new LinkedHashMap<Long, JsonArray>();
        for (JsonElement e : TrainModule.array(doc, "wholesaleVegetables")) {
            long trainId = Store.l(e.getAsJsonObject(), "trainId");
            if (!byTrain.containsKey(trainId)) {
                byTrain.put(trainId, new JsonArray());
            }
            byTrain.get(trainId).add(e);
        }
        boolean first = true;
        for (Map.Entry<Long, JsonArray> e : byTrain.entrySet()) {
            JsonObject part = old.remove(e.getKey());
            if (part == null) {
                part = new JsonObject();
                part.addProperty("stallsId", Store.l(doc, "stallsId"));
                part.addProperty("stockWholesaleId", docId);
                part.addProperty("trainId", e.getKey());
                db.add(WHOLESALE, part);
            }
            JsonArray rows = e.getValue();
            JsonObject row = rows.get(0).getAsJsonObject();
            part.addProperty("trainNum", Store.s(row, "trainNum"));
            part.addProperty("stallsOwnerId", Store.l(row, "stallsOwnerId"));
            part.addProperty("stallsCustomerId", Store.l(doc, "stallsCustomerId"));
            part.addProperty("stallsCustomerName", Store.s(doc, "stallsCustomerName"));
            for (String f : new String[] {"salespersonId", "documentIndex", "state", "wesay", "weightMode"}) {
                part.addProperty(f, Store.l(doc, f));
            }
            for (String f : new String[] {"time", "confirmTime", "carNum", "remarks", "documentNumber"}) {
                part.addProperty(f, Store.s(doc, f));
            }
            part.addProperty("stockWholesaleDocumentNumber", Store.s(doc, "documentNumber"));
            part.addProperty("carMoney", first ? Store.d(doc, "carMoney") : 0d);
            totals(part, rows, Store.d(part, "carMoney"));
            part.addProperty("paymentMoney", 0d);
            part.addProperty("discountMoney", 0d);
            for (JsonElement w : rows) {
                w.getAsJsonObject().addProperty("wholesaleId", Store.l(part, "id"));
            }
            first = false;
        }
        for (JsonObject part : old.values()) {
            db.remove(WHOLESALE, Store.l(part, "id"));
        }
    }

    /** True when a train of the document is no longer on sale. */
    private static boolean hasFinishedTrain(Store db, JsonObject doc) {
        for (JsonElement e : TrainModule.array(doc, "wholesaleVegetables")) {
            JsonObject train = db.get(TrainModule.TRAIN, Store.l(e.getAsJsonObject(), "trainId"));
            if (train == null || Store.i(train, "state") != TrainModule.SELLING) {
                return true;
            }
        }
        return false;
    }

    /** True when something was paid against the document. */
    private static boolean paid(MarketServer s, JsonObject doc) {
        return Store.d(doc, "paymentMoney") + Store.d(doc, "discountMoney")
                + s.sum("stockWholesale.collected", Store.l(doc, "stallsId"), Store.l(doc, "id")) > 0;
    }

    /** What the adding screens read back: the document's id, number and time, and the customer (with followers). */
    private static JsonObject submitted(MarketServer s, JsonObject doc) {
        JsonObject customer = s.store().get(UserInfoModule.CUSTOMER, Store.l(doc, "stallsCustomerId"));
        JsonObject data = new JsonObject();
        data.addProperty("stockWholesaleId", Store.l(doc, "id"));
        data.addProperty("documentNumber", Store.s(doc, "documentNumber"));
        data.addProperty("documentIndex", Store.i(doc, "documentIndex"));
        data.addProperty("time", Store.s(doc, "time"));
        data.addProperty("state", Store.i(doc, "state"));
        data.add("stallsCustomer", UserInfoModule.customerView(s, customer));
        String openId = Store.s(customer, "openId") == null ? "" : Store.s(customer, "openId");
        data.addProperty("openId", openId);
        // 有关注者时才给公众号令牌 (开单提醒)
        if (Store.i(doc, "state") == CONFIRMED && UserInfoModule.openIds(customer).size() > 0) {
            data.addProperty("accessToken", s.wechatToken());
        }
        return data;
    }

    // ---- 视图 ----

    /** A copy of the row with its train's number and its owner's and customer's current names. */
    private static JsonObject rowView(Store db, JsonObject w) {
        JsonObject v = w.deepCopy();
        JsonObject train = db.get(TrainModule.TRAIN, Store.l(w, "trainId"));
        if (train != null) {
            v.addProperty("trainNum", Store.s(train, "trainNum"));
        }
        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(w, "stallsOwnerId"));
        v.addProperty("stallsOwnerName", owner == null ? "" : Store.s(owner, "nickName"));
        JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(w, "stallsCustomerId"));
        v.addProperty("stallsCustomerName", customer == null ? "" : Store.s(customer, "nickName"));
        return v;
    }

    /** Sets paymentMoney (with what was collected), discountMoney and arrears, and the collection line of the receipt. */
    private static void arrears(JsonObject v, double collected) {
        double payment = round(Store.d(v, "paymentMoney") + collected);
        double discount = Store.d(v, "discountMoney");
        v.addProperty("paymentMoney", payment);
        v.addProperty("arrears", round(Store.d(v, "money") - payment - discount));
    }

    /** The document as StockWholesale: its customer as it is now, its rows, and its arrears. */
    public static JsonObject documentView(MarketServer s, JsonObject doc) {
        Store db = s.store();
        JsonObject v = doc.deepCopy();
        JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(doc, "stallsCustomerId"));
        if (customer != null) {
            JsonObject c = UserInfoModule.customerView(s, customer);
            v.addProperty("stallsCustomerName", Store.s(c, "nickName"));
            v.addProperty("stallsCustomerPhone", Store.s(c, "phone"));
            v.addProperty("stallsCustomerType", Store.i(c, "type"));
            v.addProperty("stallsCustomerMoney", Store.d(c, "money"));
            int serialNum = Store.i(c, "serialNum");
            v.addProperty("serialNum", serialNum);
            v.addProperty("stallsCustomerSerialNum", serialNum == UserInfoModule.NO_SERIAL ? "" : "" + serialNum);
            v.addProperty("stallsCustomerSign", Store.i(c, "sign"));
            v.addProperty("stallsCustomerQuota", Store.d(c, "quota"));
            v.addProperty("stallsCustomerAddressId", Store.l(c, "addressId"));
            v.addProperty("stallsCustomerAddressName", Store.s(c, "addressName"));
            v.addProperty("stallsCustomerAddressInfo", Store.s(c, "addressInfo"));
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : TrainModule.array(doc, "wholesaleVegetables")) {
            rows.add(rowView(db, e.getAsJsonObject()));
        }
        v.add("wholesaleVegetables", rows);
        boolean counts = Store.i(doc, "state") == CONFIRMED;
        arrears(v, counts ? s.sum("stockWholesale.collected", Store.l(doc, "stallsId"), Store.l(doc, "id")) : 0);
        JsonArray collectionInfos = new JsonArray();
        if (Store.d(v, "paymentMoney") + Store.d(v, "discountMoney") > 0) {
            // 账户类型不明的一行合计 (打印只算金额)
            JsonObject info = new JsonObject();
            info.addProperty("capitalAccountType", -1);
            info.addProperty("collectionMoney", Store.d(v, "paymentMoney"));
            info.addProperty("discountMoney", Store.d(v, "discountMoney"));
            collectionInfos.add(info);
        }
        v.add("collectionInfos", collectionInfos);
        return v;
    }

    /** The part as Wholesale: names as they are now, its train's state, its rows, and its arrears. */
    public static JsonObject partView(MarketServer s, JsonObject part) {
        Store db = s.store();
        JsonObject v = part.deepCopy();
        JsonObject doc = db.get(STOCK_WHOLESALE, Store.l(part, "stockWholesaleId"));
        JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(part, "stallsCustomerId"));
        if (customer != null) {
            v.addProperty("stallsCustomerName", Store.s(customer, "nickName"));
            v.addProperty("serialNum", Store.i(customer, "serialNum"));
        }
        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(part, "stallsOwnerId"));
        v.addProperty("stallsOwnerName", owner == null ? "" : Store.s(owner, "nickName"));
        JsonObject stalls = db.get("stalls", Store.l(part, "stallsId"));
        v.addProperty("stallsName", stalls == null ? "" : Store.s(stalls, "nickName"));
        JsonObject train = db.get(TrainModule.TRAIN, Store.l(part, "trainId"));
        if (train != null) {
            v.addProperty("trainNum", Store.s(train, "trainNum"));
            v.addProperty("trainState", Store.i(train, "state"));
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : TrainModule.array(doc, "wholesaleVegetables")) {
            if (Store.l(e.getAsJsonObject(), "trainId") == Store.l(part, "trainId")) {
                rows.add(rowView(db, e.getAsJsonObject()));
            }
        }
        v.add("wholesaleVegetables", rows);
        boolean counts = doc != null && Store.i(doc, "state") == CONFIRMED;
        arrears(v, counts ? s.sum("wholesale.collected", Store.l(part, "stallsId"), Store.l(part, "id")) : 0);
        return v;
    }

    // ---- 列表 ----

    private static void lists(final MarketServer s, final Store db) {
        // 已确认: salespersonId (0 全部), customerName (包含), startTime, endTime (营业日), index, num
        s.on("wholesale/searchConfirmStockWholesaleList", r -> {
            final long salespersonId = r.lng("salespersonId");
            String name = r.str("customerName", "");
            String[] range = r.range("startTime", "endTime");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject doc : documents(db, r.stallsId, CONFIRMED)) {
                JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(doc, "stallsCustomerId"));
                String customerName = customer == null ? "" : Store.s(customer, "nickName");
                if ((salespersonId <= 0 || Store.l(doc, "salespersonId") == salespersonId) && customerName.contains(name)
                        && Store.inRange(doc, range)) {
                    list.add(doc);
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject doc : r.page(newestFirst(list, "time"), "index", "num")) {
                data.add(documentView(s, doc));
            }
            return ok(data);
        });
        s.on("wholesale/searchSaveStockWholesaleList", r -> ok(documentViews(s, documents(db, r.stallsId, SAVED))));
        s.on("wholesale/searchReserveStockWholesaleList", r -> ok(documentViews(s, documents(db, r.stallsId, RESERVED))));
    }

    private static List<JsonObject> documents(Store db, final long stallsId, final int state) {
        return db.where(STOCK_WHOLESALE, d -> Store.l(d, "stallsId") == stallsId && Store.i(d, "state") == state);
    }

    private static JsonArray documentViews(MarketServer s, List<JsonObject> docs) {
        JsonArray data = new JsonArray();
        for (JsonObject doc : newestFirst(docs, "time")) {
            data.add(documentView(s, doc));
        }
        return data;
    }

    // ---- 车次和客户的批发单 (按车次的部分) ----

    private static void parts(final MarketServer s, final Store db) {
        // 车次的批发单 (确认、保存、预订的)
        s.on("wholesale/findWholesaleList", r -> {
            JsonObject train = TrainModule.train(db, r, "trainId");
            JsonArray data = new JsonArray();
            for (JsonObject part : newestFirst(db.where(WHOLESALE, "trainId", Store.l(train, "id")), "time")) {
                data.add(partView(s, part));
            }
            return ok(data);
        });
        s.on("wholesale/findWholesaleInfo", r -> {
            JsonObject part = db.get(WHOLESALE, r.needId("wholesaleId"), r.stallsId);
            return part == null ? fail(211, "批发单不存在") : ok(partView(s, part));
        });
        // 客户的已确认批发单: stallsCustomerId, wholesaleIndex, num
        s.on("wholesale/customerWholesaleList", r -> {
            final long customerId = r.needId("stallsCustomerId");
            List<JsonObject> list = db.where(WHOLESALE, p -> Store.l(p, "stallsId") == r.stallsId
                    && Store.l(p, "stallsCustomerId") == customerId && Store.i(p, "state") == CONFIRMED);
            JsonArray data = new JsonArray();
            for (JsonObject part : r.page(newestFirst(list, "time"), "wholesaleIndex", "num")) {
                data.add(partView(s, part));
            }
            return ok(data);
        });
        // 车次的果蔬 (加工单选原料)
        s.on("wholesale/findWholesaleVegetables", r -> {
            JsonObject train = TrainModule.train(db, r, "trainId");
            TrainModule.Stock st = TrainModule.stock(s, r);
            JsonArray data = new JsonArray();
            for (JsonObject row : db.where(TrainModule.TRAIN_VEGETABLES, "trainId", Store.l(train, "id"))) {
                data.add(TrainModule.trainVegetablesView(db, row, train, st));
            }
            return ok(data);
        });
    }

    // ---- 计算金额 ----

    private static void sums(final MarketServer s, final Store db) {
        s.addSum("customer.money", (stallsId, id) -> {
            double total = 0;
            for (JsonObject doc : documents(db, stallsId, CONFIRMED)) {
                if (Store.l(doc, "stallsCustomerId") == id) {
                    total += Store.d(doc, "money");
                }
            }
            return total;
        });
        s.addSum("customer.uses", (stallsId, id) -> db.count(STOCK_WHOLESALE, stallsId, "stallsCustomerId", id));
        s.addSum("owner.arrears", (stallsId, id) -> {
            double total = 0;
            for (JsonObject part : db.where(WHOLESALE, p -> Store.l(p, "stallsId") == stallsId
                    && Store.l(p, "stallsOwnerId") == id && Store.i(p, "state") == CONFIRMED)) {
                total += Store.d(part, "money") - Store.d(part, "paymentMoney") - Store.d(part, "discountMoney");
            }
            return total;
        });
    }
}
