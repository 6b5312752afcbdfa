// Stand-in for the market server's "train" module: trains (an owner's goods on sale at the stall)
// and their vegetables, selling and finishing trains, moving what is left to a new train, the
// vegetables customers bring back, self-support trains with their purchase orders and process
// orders, and the stock. Every path needs a login; records are kept per stall (field stallsId).
//
// Tables:
//   train            {stallsOwnerId, stallsOwnerName, trainNum, weightMode, carId, selfSupport (0 an owner's,
//                     1 the stall's own), state (2 selling, 3 finished), getTime, sendTime, finishTime,
//                     rebate, agentCost, operateId}
//   trainVegetables  {trainId, vegetablesId, vegetablesName, vegetablesUnit, vegetablesTypeId, number and
//                     weight as received, standardWeight, weighMoney, reduceWeight, stallsPackageMoney,
//                     ownerPackageMoney, transferId (the row it was taken from), transferNumber,
//                     transferWeight, transferCost, time}
//   purchaseOrder    PurchaseOrder {supplierId, supplierName, trainId, trainNum, weightMode, number, weight,
//                     money (vegetables with their package and weigh money + freight + other), freightMoney,
//                     otherMoney, time, remarks, vegetables [PurchaseOrderVegetables + trainVegetablesId]}
//   processOrder     ProcessOrder {trainId, time, salespersonId, processMoney, packageMoney, money,
//                     vegetables [{trainVegetablesId, number, weight}], finishVegetables [{trainVegetablesId, ..}]}
//   backVegetables   BackVegetablesMoney {trainId, stallsOwnerId, stallsCustomerId, money, time, remarks, salespersonId}
//
// A train vegetable's count (trainVegetablesView) = received + bought by purchase orders + made by
// process orders - used by process orders - moved to another train; what was sold is its rows on
// the confirmed wholesale documents (WholesaleModule), so number - sellNumber is what is left.
// A train's amounts (trainView): totalAmount = money of what was sold; weigh, package and car money
// of those sales; backMoney; ownerExpends; selfMoney = what the goods of a self-support train cost
// (purchase orders and the cost of what was moved in); processMoney; shouldPayment = totalAmount +
// rebate - owner expenses - agentCost - backMoney - selfMoney - processMoney.
//
// Read from the expend module: table ownerExpend {stallsId, trainId, typeId, typeName, money}.
// Sums published (MarketServer.addSum):
//   customer.money (customer id) - vegetables brought back;  customer.uses: their number
//   owner.arrears  (owner id)    - vegetables brought back on the owner's trains
//   owner.money    (owner id)    shouldPayment of the owner's finished trains (not self-support)
//   owner.uses     (owner id)    the owner's trains and vegetables brought back on them
//   supplier.money (supplier id) money of the supplier's purchase orders;  supplier.uses: their number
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
import static marketserver.Store.within;

public class TrainModule {

    public static final String TRAIN = "train";
    public static final String TRAIN_VEGETABLES = "trainVegetables";
    public static final String PURCHASE_ORDER = "purchaseOrder";
    public static final String PROCESS_ORDER = "processOrder";
    public static final String BACK_VEGETABLES = "backVegetables";
    /** Owner expenses, kept by the expend module. */
    public static final String OWNER_EXPEND = "ownerExpend";
    public static final int SELLING = 2;
    public static final int FINISHED = 3;

    private static final String[] ROW_AMOUNTS = {"weight", "standardWeight", "weighMoney", "reduceWeight",
            "stallsPackageMoney", "ownerPackageMoney"};

    public static void register(final MarketServer s) {
        final Store db = s.store();
        trainPaths(s, db);
        finishing(s, db);
        transfers(s, db);
        backVegetables(s, db);
        purchaseOrders(s, db);
        processOrders(s, db);
        stockPaths(s, db);
        sums(s, db);
    }

    // ---- 车次 ----

    private static void trainPaths(final MarketServer s, final Store db) {
        // 可开车次的货主 (非自营), 带应付金额
        s.on("train/findTrainStallsOwner", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject o : db.of(UserInfoModule.OWNER, r.stallsId)) {
                if (Store.i(o, "type") != 1) {
                    data.add(UserInfoModule.ownerView(s, o));
                }
            }
            return ok(data);
        });
        // JSON Train {stallsOwnerId, carId, trainNum, weightMode, trainVegetables}; 202 车次号重复
        s.on("train/trainAdd", r -> {
            JsonObject body = r.body();
            JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(body, "stallsOwnerId"), r.stallsId);
            String trainNum = Store.s(body, "trainNum");
            JsonArray rows = array(body, "trainVegetables");
            if (owner == null || trainNum == null || trainNum.trim().equals("") || rows.size() == 0) {
                return fail(211, "货主、车次号或果蔬为空");
            }
            if (trainNumTaken(db, r.stallsId, trainNum)) {
                return fail(202, "车次号重复");
            }
            List<JsonObject> made = new ArrayList<JsonObject>();
            for (JsonElement e : rows) {
                made.add(newRow(db, r, e.getAsJsonObject()));
            }
            JsonObject train = newTrain(db, r, owner, trainNum, Store.i(body, "weightMode"), Store.l(body, "carId"), 0);
            keepRows(db, train, made);
            return ok(trainView(s, train));
        });
        // 销售中的车次
        s.on("train/findSellTrain", r -> {
            Stock st = stock(s, r);
            JsonArray data = new JsonArray();
            for (JsonObject t : newestFirst(trains(db, r.stallsId, SELLING), "getTime")) {
                data.add(trainView(s, t, st));
            }
            return ok(data);
        });
        s.on("train/findSellTrainInfo", r -> ok(trainView(s, train(db, r, "trainId"), stock(s, r))));
        // JSON [TrainVegetables {trainId, vegetablesId, number, weight, ..}]: 给销售中的车次加货
        s.on("train/trainVegetablesAdd", r -> {
            JsonArray rows = r.bodyArray();
            if (rows.size() == 0) {
                return fail(211, "没有果蔬");
            }
            List<JsonObject> made = new ArrayList<JsonObject>();
            for (JsonElement e : rows) {
                JsonObject train = db.get(TRAIN, Store.l(e.getAsJsonObject(), "trainId"), r.stallsId);
                if (train == null || Store.i(train, "state") != SELLING) {
                    return fail(211, "车次不在销售中");
                }
                JsonObject row = newRow(db, r, e.getAsJsonObject());
                row.addProperty("trainId", Store.l(train, "id"));
                made.add(row);
            }
            for (JsonObject row : made) {
                db.add(TRAIN_VEGETABLES, row);
            }
            return ok(null);
        });
        // 202 不在销售中, 203 有批发单, 204 有货主支出, 205 有退菜, 206 有采购单
        s.on("train/trainRemove", r -> {
            JsonObject train = train(db, r, "trainId");
            long id = Store.l(train, "id");
            if (Store.i(train, "state") != SELLING) {
                return fail(202, "该车次不在销售中");
            }
            if (!db.where(WholesaleModule.WHOLESALE, "trainId", id).isEmpty()) {
                return fail(203, "该车次已有批发单");
            }
            if (!ownerExpends(db, r.stallsId, id).isEmpty()) {
                return fail(204, "该车次已有货主支出");
            }
            if (!db.where(BACK_VEGETABLES, "trainId", id).isEmpty()) {
                return fail(205, "该车次已有退菜");
            }
            if (!db.where(PURCHASE_ORDER, "trainId", id).isEmpty()) {
                return fail(206, "该车次已有采购单");
            }
            for (JsonObject p : db.where(PROCESS_ORDER, "trainId", id)) {
                db.remove(PROCESS_ORDER, Store.l(p, "id"));
            }
            for (JsonObject row : db.where(TRAIN_VEGETABLES, "trainId", id)) {
                db.remove(TRAIN_VEGETABLES, Store.l(row, "id"));
            }
            db.remove(TRAIN, id);
            return ok(null);
        });
        // 货主的已完成车次: stallsOwnerId, paymentIndex, num
        s.on("train/ownerTrainList", r -> {
            final long ownerId = r.needId("stallsOwnerId");
            Stock st = stock(s, r);
            JsonArray data = new JsonArray();
            for (JsonObject t : r.page(newestFirst(ownerTrains(db, r.stallsId, ownerId), "finishTime"), "paymentIndex", "num")) {
                data.add(trainView(s, t, st));
            }
            return ok(data);
        });
        // stallsOwnerId, trianIndex, startTime, endTime (完成时间), num
        s.on("train/ownerTrainListByTime", r -> {
            final long ownerId = r.needId("stallsOwnerId");
            String[] range = r.range("startTime", "endTime");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject t : ownerTrains(db, r.stallsId, ownerId)) {
                if (within(Store.s(t, "finishTime"), range)) {
                    list.add(t);
                }
            }
            Stock st = stock(s, r);
            JsonArray data = new JsonArray();
            for (JsonObject t : r.page(newestFirst(list, "finishTime"), "trianIndex", "num")) {
                data.add(trainView(s, t, st));
            }
            return ok(data);
        });
    }

    // ---- 结束车次 ----

    private static void finishing(final MarketServer s, final Store db) {
        s.on("train/findTrainOwnerTotalMoneyInfo", r -> ok(trainView(s, train(db, r, "trainId"), stock(s, r))));
        // trainId, rebate, agentCost; 202 不在销售中, 203 有保存的批发单, 204 有预订的批发单
        s.on("train/trainFinish", r -> {
            JsonObject train = train(db, r, "trainId");
            long id = Store.l(train, "id");
            if (Store.i(train, "state") != SELLING) {
                return fail(202, "该车次不在销售中");
            }
            for (JsonObject part : db.where(WholesaleModule.WHOLESALE, "trainId", id)) {
                JsonObject doc = db.get(WholesaleModule.STOCK_WHOLESALE, Store.l(part, "stockWholesaleId"));
                int state = doc == null ? WholesaleModule.CONFIRMED : Store.i(doc, "state");
                if (state == WholesaleModule.SAVED) {
                    return fail(203, "该车次有保存的批发单");
                }
                if (state == WholesaleModule.RESERVED) {
                    return fail(204, "该车次有预订的批发单");
                }
            }
            train.addProperty("state", FINISHED);
            train.addProperty("finishTime", Store.now());
            train.addProperty("rebate", round(r.num("rebate")));
            train.addProperty("agentCost", round(r.num("agentCost")));
            return ok(trainView(s, train));
        });
        // 已完成车次: finishIndex, finishNum, stallsOwnerId (-1 全部), trainNum (包含), startTime, fendTime
        s.on("train/findFinishTrain", r -> {
            final long ownerId = r.has("stallsOwnerId") ? r.lng("stallsOwnerId") : -1;
            String trainNum = r.str("trainNum", "");
            String[] range = r.range("startTime", "fendTime");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject t : trains(db, r.stallsId, FINISHED)) {
                String num = Store.s(t, "trainNum") == null ? "" : Store.s(t, "trainNum");
                if ((ownerId < 0 || Store.l(t, "stallsOwnerId") == ownerId) && num.contains(trainNum)
                        && within(Store.s(t, "finishTime"), range)) {
                    list.add(t);
                }
            }
            Stock st = stock(s, r);
            JsonArray data = new JsonArray();
            for (JsonObject t : r.page(newestFirst(list, "finishTime"), "finishIndex", "finishNum")) {
                data.add(trainView(s, t, st));
            }
            return ok(data);
        });
        s.on("train/findFinishTrainInfo", r -> ok(trainView(s, train(db, r, "trainId"), stock(s, r))));
        // 取消完成: 202 不是已完成车次
        s.on("train/trainFinishCancel", r -> {
            JsonObject train = train(db, r, "trainId");
            if (Store.i(train, "state") != FINISHED) {
                return fail(202, "该车次尚未完成");
            }
            train.addProperty("state", SELLING);
            train.addProperty("finishTime", "");
            train.addProperty("rebate", 0d);
            train.addProperty("agentCost", 0d);
            return ok(trainView(s, train));
        });
    }

    // ---- 反收车: 已完成车次剩下的货转到新车次 ----

    private static void transfers(final MarketServer s, final Store db) {
        // JSON Train {stallsOwnerId, carId, trainNum, weightMode, trainVegetables [{transferId, transferNumber, ..}]}
        s.on("train/trainTransfer", r -> {
            JsonObject body = r.body();
            JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(body, "stallsOwnerId"), r.stallsId);
            if (owner == null) {
                return fail(211, "货主不存在");
            }
            return transfer(s, r, body, owner, Store.l(body, "carId"), 0);
        });
        // JSON Train {trainNum, weightMode, trainVegetables [{transferId, transferNumber, transferCost, ..}]}: 自营
        s.on("train/selfSupportTransfer", r -> {
            JsonObject owner = UserInfoModule.selfOwner(db, r.stallsId);
            if (owner == null) {
                return fail(211, "没有自营货主");
            }
            return transfer(s, r, r.body(), owner, 0, 1);
        });
        // 自营车次每种货剩下的成本: [{id (车次果蔬), transferCost, ..}]
        s.on("train/findTransferCost", r -> {
            JsonObject train = train(db, r, "trainId");
            Stock st = stock(s, r);
            JsonArray data = new JsonArray();
            for (JsonObject row : db.where(TRAIN_VEGETABLES, "trainId", Store.l(train, "id"))) {
                JsonObject v = trainVegetablesView(db, row, train, st);
                v.addProperty("transferCost", round(Store.d(v, "unitCost") * (Store.i(v, "number") - Store.i(v, "sellNumber"))));
                data.add(v);
            }
            return ok(data);
        });
    }

    private static Object transfer(MarketServer s, Req r, JsonObject body, JsonObject owner, long carId, int selfSupport) {
        Store db = s.store();
        String trainNum = Store.s(body, "trainNum");
        JsonArray rows = array(body, "trainVegetables");
        if (trainNum == null || trainNum.trim().equals("") || rows.size() == 0) {
            return fail(211, "车次号或果蔬为空");
        }
        if (trainNumTaken(db, r.stallsId, trainNum)) {
            return fail(202, "车次号重复");
        }
        Stock st = stock(s, r);
        Map<Long, Integer> taken = new HashMap<Long, Integer>();
        List<JsonObject> made = new ArrayList<JsonObject>();
        for (JsonElement e : rows) {
            JsonObject posted = e.getAsJsonObject();
            JsonObject row = newRow(db, r, posted);
            long sourceId = Store.l(posted, "transferId");
            int moved = Store.i(posted, "transferNumber");
            if (sourceId > 0) {
                JsonObject source = db.get(TRAIN_VEGETABLES, sourceId, r.stallsId);
                if (source == null || moved < 0) {
                    return fail(211, "转出的果蔬不存在");
                }
                int before = taken.containsKey(sourceId) ? taken.get(sourceId) : 0;
                JsonObject v = trainVegetablesView(db, source, db.get(TRAIN, Store.l(source, "trainId")), st);
                if (before + moved > Store.i(v, "number") - Store.i(v, "sellNumber")) {
                    return fail(211, "转出数量大于剩余数量");
                }
                taken.put(sourceId, before + moved);
                row.addProperty("transferId", sourceId);
                row.addProperty("transferNumber", moved);
                row.addProperty("transferWeight", round(Store.d(posted, "transferWeight")));
                row.addProperty("transferCost", round(Store.d(posted, "transferCost")));
            }
            made.add(row);
        }
        JsonObject train = newTrain(db, r, owner, trainNum, Store.i(body, "weightMode"), carId, selfSupport);
        keepRows(db, train, made);
        return ok(trainView(s, train));
    }

    // ---- 退菜 (客户退回的货款) ----

    public static JsonObject backVegetablesView(Store db, JsonObject b) {
        JsonObject v = b.deepCopy();
        JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(b, "stallsCustomerId"));
        v.addProperty("stallsCustomerName", customer == null ? "" : Store.s(customer, "nickName"));
        JsonObject boss = db.get("boss", Store.l(b, "salespersonId"));
        v.addProperty("salespersonName", boss == null ? "" : Store.s(boss, "nickName"));
        return v;
    }

    private static void backVegetables(final MarketServer s, final Store db) {
        s.on("train/backVegetables", r -> {
            JsonObject train = train(db, r, "trainId");
            JsonArray data = new JsonArray();
            for (JsonObject b : newestFirst(db.where(BACK_VEGETABLES, "trainId", Store.l(train, "id")), "time")) {
                data.add(backVegetablesView(db, b));
            }
            return ok(data);
        });
        // JSON BackVegetablesMoney {trainId, stallsOwnerId, stallsCustomerId, money, remarks}; 202 不在销售中
        s.on("train/backVegetablesAdd", r -> {
            JsonObject body = r.body();
            JsonObject train = db.get(TRAIN, Store.l(body, "trainId"), r.stallsId);
            JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(body, "stallsCustomerId"), r.stallsId);
            double money = round(Store.d(body, "money"));
            if (train == null || customer == null || money <= 0) {
                return fail(211, "车次、客户或金额有误");
            }
            if (Store.i(train, "state") != SELLING) {
                return fail(202, "该车次不在销售中");
            }
            JsonObject b = new JsonObject();
            b.addProperty("stallsId", r.stallsId);
            b.addProperty("trainId", Store.l(train, "id"));
            b.addProperty("stallsOwnerId", Store.l(train, "stallsOwnerId"));
            b.addProperty("stallsCustomerId", Store.l(customer, "id"));
            b.addProperty("money", money);
            b.addProperty("time", Store.now());
            b.addProperty("remarks", Store.s(body, "remarks") == null ? "" : Store.s(body, "remarks"));
            b.addProperty("salespersonId", r.bossId);
            return ok(backVegetablesView(db, db.add(BACK_VEGETABLES, b)));
        });
        s.on("train/removeBackVegetables", r -> {
            JsonObject b = db.get(BACK_VEGETABLES, r.needId("backVegetablesId"), r.stallsId);
            if (b == null) {
                return fail(211, "退菜记录不存在");
            }
            JsonObject train = db.get(TRAIN, Store.l(b, "trainId"));
            if (train == null || Store.i(train, "state") != SELLING) {
                return fail(202, "该车次不在销售中");
            }
            db.remove(BACK_VEGETABLES, Store.l(b, "id"));
            return ok(null);
        });
        // stallsCustomerId, backVegetablesIndex, num
        s.on("train/customerBackVegetablesList", r -> {
            final long customerId = r.needId("stallsCustomerId");
            List<JsonObject> list = db.where(BACK_VEGETABLES, b -> Store.l(b, "stallsId") == r.stallsId
                    && Store.l(b, "stallsCustomerId") == customerId);
            JsonArray data = new JsonArray();
            for (JsonObject b : r.page(newestFirst(list, "time"), "backVegetablesIndex", "num")) {
                data.add(backVegetablesView(db, b));
            }
            return ok(data);
        });
    }

    // ---- 自营: 采购单 ----

    private static void purchaseOrders(final MarketServer s, final Store db) {
        // JSON PurchaseOrder {supplierId, trainNum, weightMode, freightMoney, otherMoney, remarks, vegetables}:
        // 新的自营车次和它的第一张采购单; 202 车次号重复
        s.on("train/selfSupportAdd", r -> {
            JsonObject body = r.body();
            String trainNum = Store.s(body, "trainNum");
            JsonObject owner = UserInfoModule.selfOwner(db, r.stallsId);
            if (trainNum == null || trainNum.trim().equals("") || owner == null) {
                return fail(211, "车次号为空");
            }
            checkOrder(db, r, body);
            if (trainNumTaken(db, r.stallsId, trainNum)) {
                return fail(202, "车次号重复");
            }
            JsonObject train = newTrain(db, r, owner, trainNum, Store.i(body, "weightMode"), 0, 1);
            db.add(TRAIN, train);
            JsonObject order = new JsonObject();
            order.addProperty("stallsId", r.stallsId);
            order.addProperty("trainId", Store.l(train, "id"));
            order.addProperty("time", Store.now());
            fillOrder(db, r, body, order, train);
            return ok(db.add(PURCHASE_ORDER, order));
        });
        // JSON PurchaseOrder {trainId, supplierId, ..}: 给销售中的自营车次加一张采购单
        s.on("train/purchaseOrderAdd", r -> {
            JsonObject body = r.body();
            JsonObject train = db.get(TRAIN, Store.l(body, "trainId"), r.stallsId);
            if (train == null || Store.i(train, "state") != SELLING || Store.i(train, "selfSupport") != 1) {
                return fail(211, "车次不是销售中的自营车次");
            }
            checkOrder(db, r, body);
            JsonObject order = new JsonObject();
            order.addProperty("stallsId", r.stallsId);
            order.addProperty("trainId", Store.l(train, "id"));
            order.addProperty("time", Store.now());
            fillOrder(db, r, body, order, train);
            return ok(db.add(PURCHASE_ORDER, order));
        });
        // JSON PurchaseOrder {id, vegetables, freightMoney, otherMoney, remarks}
        s.on("train/purchaseOrderUpdate", r -> {
            JsonObject body = r.body();
            JsonObject order = db.get(PURCHASE_ORDER, Store.l(body, "id"), r.stallsId);
            JsonObject train = order == null ? null : db.get(TRAIN, Store.l(order, "trainId"));
            if (train == null || Store.i(train, "state") != SELLING) {
                return fail(211, "采购单不存在或车次不在销售中");
            }
            if (!body.has("supplierId") || Store.l(body, "supplierId") == 0) {
                body.addProperty("supplierId", Store.l(order, "supplierId"));
            }
            checkOrder(db, r, body);
            fillOrder(db, r, body, order, train);
            dropEmptyRows(db, Store.l(train, "id"));
            return ok(order);
        });
        // 202 不在销售中
        s.on("train/purchaseOrderRemove", r -> {
            JsonObject order = db.get(PURCHASE_ORDER, r.needId("purchaseOrderId"), r.stallsId);
            if (order == null) {
                return fail(211, "采购单不存在");
            }
            JsonObject train = db.get(TRAIN, Store.l(order, "trainId"));
            if (train == null || Store.i(train, "state") != SELLING) {
                return fail(202, "该车次不在销售中");
            }
            db.remove(PURCHASE_ORDER, Store.l(order, "id"));
            dropEmptyRows(db, Store.l(train, "id"));
            return ok(null);
        });
        s.on("train/findPurchaseOrderList", r -> {
            JsonObject train = train(db, r, "trainId");
            JsonArray data = new JsonArray();
            for (JsonObject o : newestFirst(db.where(PURCHASE_ORDER, "trainId", Store.l(train, "id")), "time")) {
                data.add(purchaseOrderView(db, o));
            }
            return ok(data);
        });
        s.on("train/findPurchaseOrderInfo", r -> {
            JsonObject order = db.get(PURCHASE_ORDER, r.needId("purchaseOrderId"), r.stallsId);
            return order == null ? fail(211, "采购单不存在") : ok(purchaseOrderView(db, order));
        });
    }

    /** Bad data (211) unless the supplier exists and the order has vegetables with sane amounts. */
    private static void checkOrder(Store db, Req r, JsonObject body) {
        if (db.get(UserInfoModule.SUPPLIER, Store.l(body, "supplierId"), r.stallsId) == null) {
            throw new Req.BadData("供应商不存在");
        }
        JsonArray vegetables = array(body, "vegetables");
        if (vegetables.size() == 0) {
            throw new Req.BadData("没有果蔬");
        }
        for (JsonElement e : vegetables) {
            JsonObject v = e.getAsJsonObject();
            if (Store.l(v, "vegetablesId") == 0 || Store.i(v, "number") < 0 || Store.d(v, "weight") < 0 || Store.d(v, "money") < 0) {
                throw new Req.BadData("果蔬数据有误");
            }
        }
    }

    /** Writes the posted order (already checked) into the stored one, each vegetable fed into a row of the train. */
    private static void fillOrder(Store db, Req r, JsonObject body, JsonObject order, JsonObject train) {
        JsonObject supplier = db.get(UserInfoModule.SUPPLIER, Store.l(body, "supplierId"), r.stallsId);
        long orderId = Store.l(order, "id") > 0 ? Store.l(order, "id") : db.newId(PURCHASE_ORDER);
        order.addProperty("id", orderId);
        order.addProperty("supplierId", Store.l(supplier, "id"));
        order.addProperty("supplierName", Store.s(supplier, "nickName"));
        order.addProperty("trainNum", Store.s(train, "trainNum"));
        order.addProperty("weightMode", body.has("weightMode") ? Store.i(body, "weightMode") : Store.i(train, "weightMode"));
        order.addProperty("freightMoney", round(Store.d(body, "freightMoney")));
        order.addProperty("otherMoney", round(Store.d(body, "otherMoney")));
        order.addProperty("remarks", Store.s(body, "remarks") == null ? "" : Store.s(body, "remarks"));
        JsonArray vegetables = new JsonArray();
        int number = 0;
        double weight = 0;
        double money = Store.d(order, "freightMoney") + Store.d(order, "otherMoney");
        for (JsonElement e : array(body, "vegetables")) {
            JsonObject posted = e.getAsJsonObject();
            JsonObject row = rowFor(db, r, train, Store.l(posted, "vegetablesId"), Store.s(posted, "vegetablesName"),
                    Store.s(posted, "vegetablesUnit"));
            JsonObject v = new JsonObject();
            v.addProperty("id", db.newId("purchaseOrderVegetables"));
            v.addProperty("stallsId", r.stallsId);
            v.addProperty("purchaseOrderId", orderId);
            v.addProperty("trainVegetablesId", Store.l(row, "id"));
            v.addProperty("vegetablesId", Store.l(row, "vegetablesId"));
            v.addProperty("vegetablesName", Store.s(row, "vegetablesName"));
            v.addProperty("vegetablesUnit", Store.s(row, "vegetablesUnit"));
            v.addProperty("mode", Store.i(posted, "mode"));
            v.addProperty("number", Store.i(posted, "number"));
            for (String f : new String[] {"weight", "packageMoney", "weighMoney", "money"}) {
                v.addProperty(f, round(Store.d(posted, f)));
            }
            number += Store.i(v, "number");
            weight += Store.d(v, "weight");
            money += Store.d(v, "money") + Store.d(v, "packageMoney") + Store.d(v, "weighMoney");
            vegetables.add(v);
        }
        order.addProperty("number", number);
        order.addProperty("weight", round(weight));
        order.addProperty("money", round(money));
        order.add("vegetables", vegetables);
    }

    public static JsonObject purchaseOrderView(Store db, JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject supplier = db.get(UserInfoModule.SUPPLIER, Store.l(o, "supplierId"));
        if (supplier != null) {
            v.addProperty("supplierName", Store.s(supplier, "nickName"));
        }
        JsonObject train = db.get(TRAIN, Store.l(o, "trainId"));
        if (train != null) {
            v.addProperty("trainNum", Store.s(train, "trainNum"));
        }
        return v;
    }

    // ---- 自营: 加工单 ----

    public static JsonObject processOrderView(Store db, JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonObject boss = db.get("boss", Store.l(p, "salespersonId"));
        v.addProperty("salespersonName", boss == null ? "" : Store.s(boss, "nickName"));
        return v;
    }

    private static void processOrders(final MarketServer s, final Store db) {
        // JSON ProcessOrder {trainId, processMoney, packageMoney, vegetables [{trainVegetablesId, number, weight}],
        // finishVegetables [{vegetablesId, number, weight}]}
        s.on("train/processOrderAdd", r -> {
            JsonObject body = r.body();
            JsonObject train = db.get(TRAIN, Store.l(body, "trainId"), r.stallsId);
            if (train == null || Store.i(train, "state") != SELLING) {
                return fail(211, "车次不在销售中");
            }
            long trainId = Store.l(train, "id");
            JsonArray raw = array(body, "vegetables");
            JsonArray finished = array(body, "finishVegetables");
            if (raw.size() == 0 || finished.size() == 0) {
                return fail(211, "没有加工的果蔬");
            }
            for (JsonElement e : raw) {
                JsonObject row = db.get(TRAIN_VEGETABLES, Store.l(e.getAsJsonObject(), "trainVegetablesId"), r.stallsId);
                if (row == null || Store.l(row, "trainId") != trainId || Store.i(e.getAsJsonObject(), "number") < 0) {
                    return fail(211, "加工的果蔬不在该车次");
                }
            }
            for (JsonElement e : finished) {
                if (Store.l(e.getAsJsonObject(), "vegetablesId") == 0 || Store.i(e.getAsJsonObject(), "number") < 0) {
                    return fail(211, "成品果蔬有误");
                }
            }
            long id = db.newId(PROCESS_ORDER);
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("stallsId", r.stallsId);
            p.addProperty("trainId", trainId);
            p.addProperty("time", Store.now());
            p.addProperty("salespersonId", r.bossId);
            p.addProperty("processMoney", round(Store.d(body, "processMoney")));
            p.addProperty("packageMoney", round(Store.d(body, "packageMoney")));
            p.addProperty("money", round(Store.d(p, "processMoney") + Store.d(p, "packageMoney")));
            JsonArray rawRows = new JsonArray();
            for (JsonElement e : raw) {
                JsonObject posted = e.getAsJsonObject();
                JsonObject row = db.get(TRAIN_VEGETABLES, Store.l(posted, "trainVegetablesId"));
                JsonObject v = new JsonObject();
                v.addProperty("trainVegetablesId", Store.l(row, "id"));
                v.addProperty("vegetablesId", Store.l(row, "vegetablesId"));
                v.addProperty("vegetablesName", Store.s(row, "vegetablesName"));
                v.addProperty("vegetablesUnit", Store.s(row, "vegetablesUnit"));
                v.addProperty("number", Store.i(posted, "number"));
                v.addProperty("weight", round(Store.d(posted, "weight")));
                rawRows.add(v);
            }
            JsonArray finishRows = new JsonArray();
            for (JsonElement e : finished) {
                JsonObject posted = e.getAsJsonObject();
                JsonObject row = rowFor(db, r, train, Store.l(posted, "vegetablesId"), Store.s(posted, "vegetablesName"),
                        Store.s(posted, "vegetablesUnit"));
                JsonObject v = new JsonObject();
                v.addProperty("id", db.newId("processOrderFinishVegetables"));
                v.addProperty("stallsId", r.stallsId);
                v.addProperty("processId", id);
                v.addProperty("trainVegetablesId", Store.l(row, "id"));
                v.addProperty("vegetablesId", Store.l(row, "vegetablesId"));
                v.addProperty("vegetablesName", Store.s(row, "vegetablesName"));
                v.addProperty("vegetablesUnit", Store.s(row, "vegetablesUnit"));
                v.addProperty("number", Store.i(posted, "number"));
                v.addProperty("weight", round(Store.d(posted, "weight")));
                finishRows.add(v);
            }
            p.add("vegetables", rawRows);
            p.add("finishVegetables", finishRows);
            return ok(processOrderView(db, db.add(PROCESS_ORDER, p)));
        });
        s.on("train/processOrderList", r -> {
            JsonObject train = train(db, r, "trainId");
            JsonArray data = new JsonArray();
            for (JsonObject p : newestFirst(db.where(PROCESS_ORDER, "trainId", Store.l(train, "id")), "time")) {
                data.add(processOrderView(db, p));
            }
            return ok(data);
        });
        // 参数名是 trainId, 值是加工单的 id (ProcessDocumentInfoActivity)
        s.on("train/processOrderInfo", r -> {
            JsonObject p = db.get(PROCESS_ORDER, r.needId("trainId"), r.stallsId);
            return p == null ? fail(211, "加工单不存在") : ok(processOrderView(db, p));
        });
        s.on("train/processOrderRemove", r -> {
            JsonObject p = db.get(PROCESS_ORDER, r.needId("id"), r.stallsId);
            JsonObject train = p == null ? null : db.get(TRAIN, Store.l(p, "trainId"));
            if (train == null || Store.i(train, "state") != SELLING) {
                return fail(211, "加工单不存在或车次不在销售中");
            }
            db.remove(PROCESS_ORDER, Store.l(p, "id"));
            dropEmptyRows(db, Store.l(train, "id"));
            return ok(null);
        });
    }

    // ---- 库存 ----

    private static void stockPaths(final MarketServer s, final Store db) {
        // 销售中车次的全部果蔬 (批发时选货)
        s.on("train/findSellStockInfo", r -> {
            Stock st = stock(s, r);
            JsonArray data = new JsonArray();
            for (JsonObject t : trains(db, r.stallsId, SELLING)) {
                for (JsonObject row : db.where(TRAIN_VEGETABLES, "trainId", Store.l(t, "id"))) {
                    data.add(trainVegetablesView(db, row, t, st));
                }
            }
            return ok(data);
        });
        // 库存: 销售中车次的果蔬按货主和品种合计 (昨日剩余, 今日新到, 今日销售, 剩余)
        s.on("train/findStockVegetables", r -> {
            Stock st = stock(s, r);
            Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
            Map<String, Double> sold = new HashMap<String, Double>();
            for (JsonObject t : trains(db, r.stallsId, SELLING)) {
                for (JsonObject row : db.where(TRAIN_VEGETABLES, "trainId", Store.l(t, "id"))) {
                    JsonObject v = trainVegetablesView(db, row, t, st);
                    String key = Store.l(t, "stallsOwnerId") + "/" + Store.l(row, "vegetablesId");
                    JsonObject g = groups.get(key);
                    if (g == null) {
                        g = new JsonObject();
                        g.addProperty("vegetablesId", Store.l(row, "vegetablesId"));
                        g.addProperty("vegetablesName", Store.s(row, "vegetablesName"));
                        g.addProperty("vegetablesUnit", Store.s(row, "vegetablesUnit"));
                        g.addProperty("stallsOwnerId", Store.l(t, "stallsOwnerId"));
                        g.addProperty("stallsOwnerName", Store.s(v, "stallsOwnerName"));
                        for (String f : new String[] {"totalNumber", "sellNumber", "surplusNumber", "newNumber", "beforeNumber"}) {
                            g.addProperty(f, 0);
                        }
                        g.addProperty("cost", 0d);
                        groups.put(key, g);
                        sold.put(key, 0d);
                    }
                    double[] m = st.move(Store.l(row, "id"));
                    int surplus = Store.i(v, "number") - Store.i(v, "sellNumber");
                    int received = (Store.s(row, "time") != null && Store.s(row, "time").compareTo(st.todayStart) >= 0
                            ? Store.i(row, "number") : 0) + (int) m[5];
                    int today = Store.i(v, "todayNumber");
                    add(g, "totalNumber", Store.i(v, "number"));
                    add(g, "sellNumber", today);
                    add(g, "surplusNumber", surplus);
                    add(g, "newNumber", received);
                    add(g, "beforeNumber", surplus - received + today + (int) m[6]);
                    g.addProperty("cost", round(Store.d(g, "cost") + Store.d(v, "unitCost") * surplus));
                    sold.put(key, sold.get(key) + Store.d(v, "sellMoney"));
                }
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonObject> e : groups.entrySet()) {
                JsonObject g = e.getValue();
                int soldNumber = Store.i(g, "totalNumber") - Store.i(g, "surplusNumber");
                g.addProperty("unitPrice", soldNumber > 0 ? round(sold.get(e.getKey()) / soldNumber) : 0d);
                data.add(g);
            }
            return ok(data);
        });
        // 简易批发: 销售中车次上的简易批发单 (保存和确认的), 最新的在前
        s.on("train/findSellTrainAllSimpleStockWholesale", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject doc : newestFirst(db.of(WholesaleModule.STOCK_WHOLESALE, r.stallsId), "time")) {
                int state = Store.i(doc, "state");
                if (Store.i(doc, "wesay") != 1 || (state != WholesaleModule.SAVED && state != WholesaleModule.CONFIRMED)) {
                    continue;
                }
                JsonArray rows = array(doc, "wholesaleVegetables");
                boolean selling = rows.size() == 0;
                for (JsonElement e : rows) {
                    JsonObject train = db.get(TRAIN, Store.l(e.getAsJsonObject(), "trainId"));
                    selling = selling || (train != null && Store.i(train, "state") == SELLING);
                }
                if (selling) {
                    data.add(WholesaleModule.documentView(s, doc));
                }
            }
            return ok(data);
        });
    }

    private static void add(JsonObject o, String field, int v) {
        o.addProperty(field, Store.i(o, field) + v);
    }

    // ---- 计算金额 ----

    private static void sums(final MarketServer s, final Store db) {
        s.addSum("customer.money", (stallsId, id) -> -db.total(BACK_VEGETABLES, stallsId, "stallsCustomerId", id, "money"));
        s.addSum("customer.uses", (stallsId, id) -> db.count(BACK_VEGETABLES, stallsId, "stallsCustomerId", id));
        s.addSum("owner.arrears", (stallsId, id) -> -db.total(BACK_VEGETABLES, stallsId, "stallsOwnerId", id, "money"));
        s.addSum("owner.money", (stallsId, id) -> {
            List<JsonObject> list = ownerTrains(db, stallsId, id);
            Stock st = list.isEmpty() ? null : stock(s, stallsId, settleTime(db, stallsId));
            double total = 0;
            for (JsonObject t : list) {
                if (Store.i(t, "selfSupport") == 0) {
                    total += Store.d(trainView(s, t, st), "shouldPayment");
                }
            }
            return total;
        });
        s.addSum("owner.uses", (stallsId, id) -> db.count(TRAIN, stallsId, "stallsOwnerId", id)
                + db.count(BACK_VEGETABLES, stallsId, "stallsOwnerId", id));
        s.addSum("supplier.money", (stallsId, id) -> db.total(PURCHASE_ORDER, stallsId, "supplierId", id, "money"));
        s.addSum("supplier.uses", (stallsId, id) -> db.count(PURCHASE_ORDER, stallsId, "supplierId", id));
    }

    private static int settleTime(Store db, long stallsId) {
        JsonObject stalls = db.get("stalls", stallsId);
        return stalls == null ? 0 : Store.i(stalls, "settleTime");
    }

    // ---- 库存账: 每行车次果蔬的进出和销售 ----

    /** What happened to the stall's train vegetables: bought, processed, moved and sold. */
    public static final class Stock {
        /** Row id -> {in number, in weight, out number, out weight, cost, in today, out today}. */
        private final Map<Long, double[]> moves = new HashMap<Long, double[]>();
        private final Map<Long, Sold> sold = new HashMap<Long, Sold>();
        /** Train id -> car money of its confirmed wholesale parts. */
        private final Map<Long, Double> carMoney = new HashMap<Long, Double>();
        /** Start of the current business day. */
        public final String todayStart;

        Stock(String todayStart) {
            this.todayStart = todayStart;
        }

        double[] move(long rowId) {
            double[] m = moves.get(rowId);
            if (m == null) {
                m = new double[7];
                moves.put(rowId, m);
            }
            return m;
        }

        Sold sold(long rowId) {
            Sold s = sold.get(rowId);
            if (s == null) {
                s = new Sold();
                sold.put(rowId, s);
            }
            return s;
        }

        private void in(long rowId, int number, double weight, String time) {
            double[] m = move(rowId);
            m[0] += number;
            m[1] += weight;
            if (time != null && time.compareTo(todayStart) >= 0) {
                m[5] += number;
            }
        }

        private void out(long rowId, int number, double weight, String time) {
            double[] m = move(rowId);
            m[2] += number;
            m[3] += weight;
            if (time != null && time.compareTo(todayStart) >= 0) {
                m[6] += number;
            }
        }
    }

    /** A train vegetable's sales on confirmed wholesale documents. */
    static final class Sold {
        int number;
        int todayNumber;
        double weight;
        double money;
        double weighMoney;
        double stallsPackageMoney;
        double ownerPackageMoney;
        final JsonArray infos = new JsonArray();
    }

    public static Stock stock(MarketServer s, Req r) {
        return stock(s, r.stallsId, Store.i(r.stalls, "settleTime"));
    }

    public static Stock stock(MarketServer s, long stallsId, int settleTime) {
        Store db = s.store();
        Stock st = new Stock(Store.today(settleTime)[0]);
        for (JsonObject o : db.of(PURCHASE_ORDER, stallsId)) {
            String time = Store.s(o, "time");
            for (JsonElement e : array(o, "vegetables")) {
                JsonObject v = e.getAsJsonObject();
                long rowId = Store.l(v, "trainVegetablesId");
                st.in(rowId, Store.i(v, "number"), Store.d(v, "weight"), time);
                st.move(rowId)[4] += Store.d(v, "money") + Store.d(v, "packageMoney") + Store.d(v, "weighMoney");
            }
        }
        for (JsonObject p : db.of(PROCESS_ORDER, stallsId)) {
            String time = Store.s(p, "time");
            for (JsonElement e : array(p, "vegetables")) {
                JsonObject v = e.getAsJsonObject();
                st.out(Store.l(v, "trainVegetablesId"), Store.i(v, "number"), Store.d(v, "weight"), time);
            }
            for (JsonElement e : array(p, "finishVegetables")) {
                JsonObject v = e.getAsJsonObject();
                st.in(Store.l(v, "trainVegetablesId"), Store.i(v, "number"), Store.d(v, "weight"), time);
            }
        }
        for (JsonObject row : db.of(TRAIN_VEGETABLES, stallsId)) {
            if (Store.l(row, "transferId") > 0) {
                st.out(Store.l(row, "transferId"), Store.i(row, "transferNumber"), Store.d(row, "transferWeight"), Store.s(row, "time"));
            }
        }
        for (JsonObject doc : db.of(WholesaleModule.STOCK_WHOLESALE, stallsId)) {
            if (Store.i(doc, "state") != WholesaleModule.CONFIRMED) {
                continue;
            }
            JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(doc, "stallsCustomerId"));
            String time = Store.s(doc, "time");
            boolean today = time != null && time.compareTo(st.todayStart) >= 0;
            for (JsonElement e : array(doc, "wholesaleVegetables")) {
                JsonObject w = e.getAsJsonObject();
                Sold sold = st.sold(Store.l(w, "trainVegetablesId"));
                sold.number += Store.i(w, "number");
                sold.todayNumber += today ? Store.i(w, "number") : 0;
                sold.weight += Store.d(w, "netWeight");
                sold.money += Store.d(w, "money");
                sold.weighMoney += Store.d(w, "weighMoney");
                sold.stallsPackageMoney += Store.d(w, "stallsPackageMoney");
                sold.ownerPackageMoney += Store.d(w, "ownerPackageMoney");
                JsonObject info = new JsonObject();
                info.addProperty("customerName", customer == null ? "" : Store.s(customer, "nickName"));
                info.addProperty("mode", Store.i(w, "mode"));
                info.addProperty("unitPrice", Store.i(w, "mode") == 0 ? Store.d(w, "unitPrice") : Store.d(w, "numPrice"));
                info.addProperty("number", Store.i(w, "number"));
                info.addProperty("weight", Store.d(w, "netWeight"));
                info.addProperty("money", Store.d(w, "money"));
                sold.infos.add(info);
            }
            for (JsonObject part : db.where(WholesaleModule.WHOLESALE, "stockWholesaleId", Store.l(doc, "id"))) {
                long trainId = Store.l(part, "trainId");
                st.carMoney.put(trainId, (st.carMoney.containsKey(trainId) ? st.carMoney.get(trainId) : 0) + Store.d(part, "carMoney"));
            }
        }
        return st;
    }

    /**
     * A train vegetable as TrainVegetables: number and weight as they stand (received + bought +
     * processed in - processed out - moved away), what was sold (sellNumber, sellWeight, sellMoney,
     * its weigh and package money, todayNumber, trainInfos), unitCost (cost of one piece: what was
     * paid for it / pieces come in) and buyPrice (the same per kg).
     */
    public static JsonObject trainVegetablesView(Store db, JsonObject row, JsonObject train, Stock st) {
        JsonObject v = row.deepCopy();
        long id = Store.l(row, "id");
        double[] m = st.move(id);
        Sold sold = st.sold(id);
        int number = Store.i(row, "number") + (int) m[0] - (int) m[2];
        double weight = round(Store.d(row, "weight") + m[1] - m[3]);
        v.addProperty("number", number);
        v.addProperty("weight", weight);
        if (train != null) {
            v.addProperty("trainNum", Store.s(train, "trainNum"));
            v.addProperty("stallsOwnerId", Store.l(train, "stallsOwnerId"));
            JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(train, "stallsOwnerId"));
            v.addProperty("stallsOwnerName", owner != null ? Store.s(owner, "nickName") : Store.s(train, "stallsOwnerName"));
        }
        v.addProperty("sellNumber", sold.number);
        v.addProperty("sellWeight", round(sold.weight));
        v.addProperty("sellMoney", round(sold.money));
        v.addProperty("sellWeighMoney", round(sold.weighMoney));
        v.addProperty("sellStallsPackageMoney", round(sold.stallsPackageMoney));
        v.addProperty("sellOwnerPackageMoney", round(sold.ownerPackageMoney));
        v.addProperty("todayNumber", sold.todayNumber);
        v.add("trainInfos", sold.infos.deepCopy());
        v.addProperty("weightDiff", round(weight - sold.weight));
        v.addProperty("refPrice", sold.weight > 0 ? round(sold.money / sold.weight) : 0d);
        double cost = Store.d(row, "transferCost") + m[4];
        int costNumber = Store.i(row, "number") + (int) m[0];
        double costWeight = Store.d(row, "weight") + m[1];
        v.addProperty("unitCost", costNumber > 0 ? cost / costNumber : 0d);
        v.addProperty("buyPrice", costWeight > 0 ? round(cost / costWeight) : 0d);
        return v;
    }

    public static JsonObject trainView(MarketServer s, JsonObject train) {
        long stallsId = Store.l(train, "stallsId");
        return trainView(s, train, stock(s, stallsId, settleTime(s.store(), stallsId)));
    }

    /** The train as Train, with its vegetables and every amount computed from the stored records. */
    public static JsonObject trainView(MarketServer s, JsonObject train, Stock st) {
        Store db = s.store();
        JsonObject v = train.deepCopy();
        long id = Store.l(train, "id");
        long stallsId = Store.l(train, "stallsId");
        JsonObject stalls = db.get("stalls", stallsId);
        v.addProperty("stallsName", stalls == null ? "" : Store.s(stalls, "nickName"));
        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(train, "stallsOwnerId"));
        if (owner != null) {
            v.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
        }
        JsonObject car = Store.l(train, "carId") == 0 ? null : db.get(UserInfoModule.CAR, Store.l(train, "carId"));
        if (car != null) {
            v.addProperty("carNumber", Store.s(car, "carNumber"));
        }
        JsonObject operator = db.get("boss", Store.l(train, "operateId"));
        v.addProperty("operateName", operator == null ? "" : Store.s(operator, "nickName"));

        JsonArray rows = new JsonArray();
        int sellNumber = 0;
        double sellWeight = 0;
        double totalAmount = 0;
        double weighMoney = 0;
        double stallsPackageMoney = 0;
        double ownerPackageMoney = 0;
        double transferCost = 0;
        for (JsonObject row : db.where(TRAIN_VEGETABLES, "trainId", id)) {
            JsonObject rv = trainVegetablesView(db, row, train, st);
            sellNumber += Store.i(rv, "sellNumber");
            sellWeight += Store.d(rv, "sellWeight");
            totalAmount += Store.d(rv, "sellMoney");
            weighMoney += Store.d(rv, "sellWeighMoney");
            stallsPackageMoney += Store.d(rv, "sellStallsPackageMoney");
            ownerPackageMoney += Store.d(rv, "sellOwnerPackageMoney");
            transferCost += Store.d(row, "transferCost");
            rows.add(rv);
        }
        v.add("trainVegetables", rows);
        v.addProperty("sellNumber", sellNumber);
        v.addProperty("sellWeight", round(sellWeight));
        v.addProperty("totalAmount", round(totalAmount));
        v.addProperty("weighMoney", round(weighMoney));
        v.addProperty("stallsPackageMoney", round(stallsPackageMoney));
        v.addProperty("ownerPackageMoney", round(ownerPackageMoney));
        v.addProperty("carMoney", round(st.carMoney.containsKey(id) ? st.carMoney.get(id) : 0));

        double backMoney = 0;
        for (JsonObject b : db.where(BACK_VEGETABLES, "trainId", id)) {
            backMoney += Store.d(b, "money");
        }
        v.addProperty("backMoney", round(backMoney));

        JsonArray expends = new JsonArray();
        double expendMoney = 0;
        for (JsonObject e : ownerExpends(db, stallsId, id)) {
            expendMoney += Store.d(e, "money");
            expends.add(e);
        }
        v.add("ownerExpends", expends);
        v.addProperty("otherExpendMoney", round(expendMoney));

        double selfMoney = 0;
        double freightMoney = 0;
        if (Store.i(train, "selfSupport") == 1) {
            selfMoney = transferCost;
            for (JsonObject o : db.where(PURCHASE_ORDER, "trainId", id)) {
                selfMoney += Store.d(o, "money");
                freightMoney += Store.d(o, "freightMoney");
            }
        }
        double processMoney = 0;
        for (JsonObject p : db.where(PROCESS_ORDER, "trainId", id)) {
            processMoney += Store.d(p, "money");
        }
        v.addProperty("selfMoney", round(selfMoney));
        v.addProperty("freightMoney", round(freightMoney));
        v.addProperty("processMoney", round(processMoney));
        v.addProperty("shouldPayment", round(totalAmount + Store.d(train, "rebate") - expendMoney
                - Store.d(train, "agentCost") - backMoney - selfMoney - processMoney));
        v.add("salespersons", new JsonArray());
        return v;
    }

    /** The owner expenses on the train (expend module), each with its type's name. */
    public static List<JsonObject> ownerExpends(Store db, final long stallsId, final long trainId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject e : db.where(OWNER_EXPEND, e -> Store.l(e, "stallsId") == stallsId && Store.l(e, "trainId") == trainId)) {
            JsonObject v = e.deepCopy();
            if (Store.s(v, "typeName") == null) {
                JsonObject type = db.get("ownerExpendType", Store.l(e, "typeId"));
                v.addProperty("typeName", type == null ? "" : Store.s(type, "name"));
            }
            list.add(v);
        }
        return list;
    }

    // ---- 帮助 ----

    static JsonObject train(Store db, Req r, String field) {
        JsonObject t = db.get(TRAIN, r.needId(field), r.stallsId);
        if (t == null) {
            throw new Req.BadData("车次不存在");
        }
        return t;
    }

    private static List<JsonObject> trains(Store db, final long stallsId, final int state) {
        return db.where(TRAIN, t -> Store.l(t, "stallsId") == stallsId && Store.i(t, "state") == state);
    }

    /** The owner's finished trains. */
    private static List<JsonObject> ownerTrains(Store db, final long stallsId, final long ownerId) {
        return db.where(TRAIN, t -> Store.l(t, "stallsId") == stallsId && Store.l(t, "stallsOwnerId") == ownerId
                && Store.i(t, "state") == FINISHED);
    }

    /** True when a train on sale at the stall has this number. */
    private static boolean trainNumTaken(Store db, long stallsId, String trainNum) {
        for (JsonObject t : trains(db, stallsId, SELLING)) {
            if (trainNum.trim().equals(Store.s(t, "trainNum"))) {
                return true;
            }
        }
        return false;
    }

    /** A new train (not yet stored), on sale from now. */
    private static JsonObject newTrain(Store db, Req r, JsonObject owner, String trainNum, int weightMode, long carId, int selfSupport) {
        JsonObject t = new JsonObject();
        t.addProperty("stallsId", r.stallsId);
        t.addProperty("stallsOwnerId", Store.l(owner, "id"));
        t.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
        t.addProperty("trainNum", trainNum.trim());
        t.addProperty("weightMode", weightMode);
        t.addProperty("carId", carId > 0 && db.get(UserInfoModule.CAR, carId, r.stallsId) != null ? carId : 0);
        t.addProperty("selfSupport", selfSupport);
        t.addProperty("state", SELLING);
        String now = Store.now();
        t.addProperty("sendTime", now);
        t.addProperty("getTime", now);
        t.addProperty("finishTime", "");
        t.addProperty("rebate", 0d);
        t.addProperty("agentCost", 0d);
        t.addProperty("operateId", r.bossId);
        return t;
    }

    /** Stores the train and its rows. */
    private static void keepRows(Store db, JsonObject train, List<JsonObject> rows) {
        db.add(TRAIN, train);
        for (JsonObject row : rows) {
            row.addProperty("trainId", Store.l(train, "id"));
            db.add(TRAIN_VEGETABLES, row);
        }
    }

    /** A new row (not yet stored) from a posted TrainVegetables; name, unit and type from the stall's vegetable. */
    private static JsonObject newRow(Store db, Req r, JsonObject posted) {
        JsonObject veg = db.get(UserInfoModule.VEGETABLES, Store.l(posted, "vegetablesId"), r.stallsId);
        String name = Store.s(posted, "vegetablesName") != null ? Store.s(posted, "vegetablesName") : veg == null ? null : Store.s(veg, "name");
        if (name == null || Store.i(posted, "number") < 0 || Store.d(posted, "weight") < 0) {
            throw new Req.BadData("果蔬数据有误");
        }
        JsonObject row = new JsonObject();
        row.addProperty("stallsId", r.stallsId);
        row.addProperty("vegetablesId", Store.l(posted, "vegetablesId"));
        row.addProperty("vegetablesName", name);
        String unit = Store.s(posted, "vegetablesUnit") != null ? Store.s(posted, "vegetablesUnit") : veg == null ? "" : Store.s(veg, "unit");
        row.addProperty("vegetablesUnit", unit);
        row.addProperty("vegetablesTypeId", veg == null ? Store.l(posted, "vegetablesTypeId") : Store.l(veg, "vegetablesTypeId"));
        row.addProperty("number", Store.i(posted, "number"));
        for (String f : ROW_AMOUNTS) {
            row.addProperty(f, round(Store.d(posted, f)));
        }
        row.addProperty("transferId", 0);
        row.addProperty("transferNumber", 0);
        row.addProperty("transferWeight", 0d);
        row.addProperty("transferCost", 0d);
        row.addProperty("time", Store.now());
        return row;
    }

    /** The train's row for the vegetable (bought or made on it); a new empty one when it has none. */
    private static JsonObject rowFor(Store db, Req r, JsonObject train, long vegetablesId, String name, String unit) {
        for (JsonObject row : db.where(TRAIN_VEGETABLES, "trainId", Store.l(train, "id"))) {
            if (Store.l(row, "vegetablesId") == vegetablesId) {
                return row;
            }
        }
        JsonObject veg = db.get(UserInfoModule.VEGETABLES, vegetablesId, r.stallsId);
        JsonObject posted = veg == null ? new JsonObject() : veg.deepCopy();
        posted.addProperty("vegetablesId", vegetablesId);
        if (name != null) {
            posted.addProperty("vegetablesName", name);
        }
        if (unit != null) {
            posted.addProperty("vegetablesUnit", unit);
        }
        posted.addProperty("number", 0);
        posted.addProperty("weight", 0d);
        JsonObject row = newRow(db, r, posted);
        row.addProperty("trainId", Store.l(train, "id"));
        return db.add(TRAIN_VEGETABLES, row);
    }

    /** Removes the train's rows that hold nothing and nothing refers to (after an order was changed or removed). */
    private static void dropEmptyRows(Store db, long trainId) {
        List<Long> used = new ArrayList<Long>();
        for (JsonObject o : db.where(PURCHASE_ORDER, "trainId", trainId)) {
            for (JsonElement e : array(o, "vegetables")) {
                used.add(Store.l(e.getAsJsonObject(), "trainVegetablesId"));
            }
        }
        for (JsonObject p : db.where(PROCESS_ORDER, "trainId", trainId)) {
            for (String list : new String[] {"vegetables", "finishVegetables"}) {
                for (JsonElement e : array(p, list)) {
                    used.add(Store.l(e.getAsJsonObject(), "trainVegetablesId"));
                }
            }
        }
        for (JsonObject doc : db.all(WholesaleModule.STOCK_WHOLESALE)) {
            for (JsonElement e : array(doc, "wholesaleVegetables")) {
                used.add(Store.l(e.getAsJsonObject(), "trainVegetablesId"));
            }
        }
        for (JsonObject row : db.where(TRAIN_VEGETABLES, "trainId", trainId)) {
            long id = Store.l(row, "id");
            if (Store.i(row, "number") == 0 && Store.l(row, "transferId") == 0 && !used.contains(id)
                    && db.where(TRAIN_VEGETABLES, "transferId", id).isEmpty()) {
                db.remove(TRAIN_VEGETABLES, id);
            }
        }
    }

    /** The array in the field, or an empty one. */
    public static JsonArray array(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
