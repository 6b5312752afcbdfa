// Stand-in for the market server's "expend" module: owner expense types and other payment types,
// owner expenses (charged to a selling train), the stall's other payments, owner and supplier
// payments and their lists, a supplier's purchase list, funds transfers between capital accounts,
// and lending with its repayments. Every path needs a login; records are kept per stall.
//
// Tables (each record with stallsId, time "yyyy-MM-dd HH:mm:ss", money):
//   ownerExpendType, otherPaymentType   {name, type 0}
//   ownerExpend      {trainId, trainNum, stallsOwnerId, typeId, typeName, capitalAccountId, remarks, cashierId}
//   otherPayment     {typeId, typeName, capitalAccountId, remarks, cashierId}
//   ownerPayment     {stallsOwnerId, capitalAccountId, remarks, cashierId}
//   supplierPayment  {supplierId, capitalAccountId, remarks, cashierId}
//   fundsTransfer    {capitalOutAccountId, capitalInAccountId, remarks, cashierId}
//   lendMoney        {lendName, capitalAccountId, remarks}   (repaymentMoney computed)
//   lendRepayment    {lendId, lendName, capitalAccountId}
// Sums published (MarketServer.addSum):
//   account.out  (account id)  other payments, owner expenses, owner and supplier payments,
//                               loans lent, transfers out of the account
//   account.in   (account id)  transfers into the account, loan repayments received
//   account.uses (account id)  number of these records on the account
//   owner.money  (owner id)    - owner payments (owner expenses reach it through the train's
//                               shouldPayment, TrainModule);   owner.payment (owner id) the owner payments
//   owner.uses   (owner id)    owner payments and owner expenses of the owner
//   supplier.money (supplier id) - supplier payments; supplier.payment (supplier id) the payments
//   supplier.uses  (supplier id) supplier payments of the supplier
// Read from the train module (TrainModule): table train (trainNum, stallsOwnerId, state 2 = selling)
// and table purchaseOrder (supplierId, time, money: PurchaseOrder).
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static marketserver.MarketServer.fail;
import static marketserver.MarketServer.ok;

public class ExpendModule {

    public static final String OWNER_EXPEND_TYPE = "ownerExpendType";
    public static final String OTHER_PAYMENT_TYPE = "otherPaymentType";
    public static final String OWNER_EXPEND = "ownerExpend";
    public static final String OTHER_PAYMENT = "otherPayment";
    public static final String OWNER_PAYMENT = "ownerPayment";
    public static final String SUPPLIER_PAYMENT = "supplierPayment";
    public static final String FUNDS_TRANSFER = "fundsTransfer";
    public static final String LEND_MONEY = "lendMoney";
    public static final String LEND_REPAYMENT = "lendRepayment";

    public static void register(final MarketServer s) {
        final Store db = s.store();
        types(s, db, OWNER_EXPEND_TYPE);
        types(s, db, OTHER_PAYMENT_TYPE);
        ownerExpends(s, db);
        otherPayments(s, db);
        ownerPayments(s, db);
        supplierPayments(s, db);
        fundsTransfers(s, db);
        lending(s, db);
        sums(s, db);
    }

    // ---- 支出分类 (货主支出分类, 档口其他支出分类) ----

    /** Paths expend/<table>, <table>Add, <table>Edit, <table>Del. */
    private static void types(final MarketServer s, final Store db, final String table) {
        s.on("expend/" + table, r -> ok(db.of(table, r.stallsId)));
        s.on("expend/" + table + "Add", r -> {
            JsonObject t = new JsonObject();
            t.addProperty("stallsId", r.stallsId);
            t.addProperty("name", r.need("name"));
            t.addProperty("type", 0);
            return ok(db.add(table, t));
        });
        s.on("expend/" + table + "Edit", r -> {
            JsonObject t = type(db, r, table);
            t.addProperty("name", r.need("name"));
            return ok(t);
        });
        s.on("expend/" + table + "Del", r -> {
            JsonObject t = type(db, r, table);
            db.remove(table, Store.l(t, "id"));
            return ok(null);
        });
    }

    /** The stall's own type (type 0) named by "id". */
    private static JsonObject type(Store db, Req r, String table) {
        JsonObject t = db.get(table, r.needId("id"), r.stallsId);
        if (t == null || Store.i(t, "type") != 0) {
            throw new Req.BadData("分类不存在");
        }
        return t;
    }

    // ---- 货主支出 (记在销售中的车次上, 从档口账户付出) ----

    /** A copy of the owner expense with the current names of its owner, train and account. */
    public static JsonObject ownerExpendView(Store db, JsonObject e) {
        JsonObject v = e.deepCopy();
        JsonObject train = db.get(TrainModule.TRAIN, Store.l(e, "trainId"));
        if (train != null) {
            v.addProperty("trainNum", Store.s(train, "trainNum"));
        }
        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(e, "stallsOwnerId"));
        if (owner != null) {
            v.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
        }
        accountName(db, v, "capitalAccountId", "capitalAccountName");
        return v;
    }

    private static void ownerExpends(final MarketServer s, final Store db) {
        // typeId, trainId, accountId, money, time, remarks; 202 = 车次不在销售中
        s.on("expend/ownerExpendAdd", r -> {
            JsonObject type = db.get(OWNER_EXPEND_TYPE, r.needId("typeId"), r.stallsId);
            JsonObject account = account(db, r, "accountId");
            double money = money(r);
            if (type == null) {
                return fail(211, "支出分类不存在");
            }
            JsonObject train = db.get(TrainModule.TRAIN, r.needId("trainId"), r.stallsId);
            if (train == null || Store.i(train, "state") != TrainModule.SELLING) {
                return fail(202, "该车次不在销售中");
            }
            JsonObject e = record(r);
            e.addProperty("trainId", Store.l(train, "id"));
            e.addProperty("trainNum", Store.s(train, "trainNum"));
            JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(train, "stallsOwnerId"));
            e.addProperty("stallsOwnerId", Store.l(train, "stallsOwnerId"));
            e.addProperty("stallsOwnerName", owner != null ? Store.s(owner, "nickName") : Store.s(train, "stallsOwnerName"));
            e.addProperty("typeId", Store.l(type, "id"));
            e.addProperty("typeName", Store.s(type, "name"));
            e.addProperty("money", money);
            setAccount(e, account, "capitalAccountId", "capitalAccountName");
            e.addProperty("remarks", r.str("remarks", ""));
            return ok(ownerExpendView(db, db.add(OWNER_EXPEND, e)));
        });
        // typeId / stallsOwnerId (-1 全部), trainNum (包含), startTime, endTime, index, num
        s.on("expend/ownerExpend", r -> {
            final long typeId = r.has("typeId") ? r.lng("typeId") : -1;
            final long ownerId = r.has("stallsOwnerId") ? r.lng("stallsOwnerId") : -1;
            final String trainNum = r.str("trainNum", "");
            final String[] range = range(r, "startTime", "endTime");
            List<JsonObject> list = db.where(OWNER_EXPEND, e -> Store.l(e, "stallsId") == r.stallsId
                    && (typeId < 0 || Store.l(e, "typeId") == typeId)
                    && (ownerId < 0 || Store.l(e, "stallsOwnerId") == ownerId)
                    && inRange(e, range));
            // 车次号在视图里 (当前车次号), 先筛再分页
            List<JsonObject> matched = new ArrayList<JsonObject>();
            for (JsonObject e : newestFirst(list)) {
                JsonObject v = ownerExpendView(db, e);
                String num = Store.s(v, "trainNum");
                if (num != null && num.contains(trainNum)) {
                    matched.add(v);
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject v : slice(matched, r, "index")) {
                data.add(v);
            }
            return ok(data);
        });
        // 车次结束后不能再删 (202)
        s.on("expend/ownerExpendRemove", r -> {
            JsonObject e = db.get(OWNER_EXPEND, r.needId("id"), r.stallsId);
            if (e == null) {
                return fail(211, "支出不存在");
            }
            JsonObject train = db.get(TrainModule.TRAIN, Store.l(e, "trainId"));
            if (train != null && Store.i(train, "state") != TrainModule.SELLING) {
                return fail(202, "该车次不在销售中");
            }
            db.remove(OWNER_EXPEND, Store.l(e, "id"));
            return ok(null);
        });
    }

    // ---- 档口其他支出 ----

    private static void otherPayments(final MarketServer s, final Store db) {
        // typeId, accountId, money, time, remarks
        s.on("expend/otherPaymentAdd", r -> {
            JsonObject type = db.get(OTHER_PAYMENT_TYPE, r.needId("typeId"), r.stallsId);
            JsonObject account = account(db, r, "accountId");
            double money = money(r);
            if (type == null) {
                return fail(211, "支出分类不存在");
            }
            JsonObject p = record(r);
            p.addProperty("typeId", Store.l(type, "id"));
            p.addProperty("typeName", Store.s(type, "name"));
            p.addProperty("money", money);
            setAccount(p, account, "capitalAccountId", "capitalAccountName");
            p.addProperty("remarks", r.str("remarks", ""));
            return ok(withAccountName(db, db.add(OTHER_PAYMENT, p)));
        });
        // typeId (-1 全部), startTime, endTime, index, num
        s.on("expend/otherPayment", r -> {
            final long typeId = r.has("typeId") ? r.lng("typeId") : -1;
            final String[] range = range(r, "startTime", "endTime");
            List<JsonObject> list = db.where(OTHER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && (typeId < 0 || Store.l(p, "typeId") == typeId) && inRange(p, range));
            JsonArray data = new JsonArray();
            for (JsonObject p : page(list, r, "index")) {
                data.add(withAccountName(db, p));
            }
            return ok(data);
        });
        s.on("expend/otherPaymentRemove", r -> remove(db, r, OTHER_PAYMENT));
    }

    // ---- 货主付款 (上缴货款, 从老板账户付出, 减少欠货主的钱) ----

    public static JsonObject ownerPaymentView(Store db, JsonObject p) {
        JsonObject v = withAccountName(db, p);
        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(p, "stallsOwnerId"));
        if (owner != null) {
            v.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
        }
        return v;
    }

    private static JsonArray ownerPaymentViews(Store db, List<JsonObject> list, Req r, String indexField) {
        JsonArray data = new JsonArray();
        for (JsonObject p : page(list, r, indexField)) {
            data.add(ownerPaymentView(db, p));
        }
        return data;
    }

    private static void ownerPayments(final MarketServer s, final Store db) {
        // JSON: OwnerPayment {stallsOwnerId, money, capitalAccountId, remarks}
        s.on("expend/ownerPaymentAdd", r -> {
            JsonObject body = r.body();
            JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(body, "stallsOwnerId"), r.stallsId);
            JsonObject account = db.get(UserInfoModule.ACCOUNT, Store.l(body, "capitalAccountId"), r.stallsId);
            double money = MarketServer.round(Store.d(body, "money"));
            if (owner == null || account == null || money <= 0) {
                return fail(211, "货主、账户或金额有误");
            }
            JsonObject p = record(r);
            p.addProperty("stallsOwnerId", Store.l(owner, "id"));
            p.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
            p.addProperty("money", money);
            setAccount(p, account, "capitalAccountId", "capitalAccountName");
            p.addProperty("remarks", Store.s(body, "remarks") == null ? "" : Store.s(body, "remarks"));
            return ok(ownerPaymentView(db, db.add(OWNER_PAYMENT, p)));
        });
        // stallsOwnerId (-1 全部), startTime, endTime, index, num
        s.on("expend/ownerPayment", r -> {
            final long ownerId = r.has("stallsOwnerId") ? r.lng("stallsOwnerId") : -1;
            final String[] range = range(r, "startTime", "endTime");
            return ok(ownerPaymentViews(db, db.where(OWNER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && (ownerId < 0 || Store.l(p, "stallsOwnerId") == ownerId) && inRange(p, range)), r, "index"));
        });
        s.on("expend/removeOwnerPayment", r -> remove(db, r, OWNER_PAYMENT));
        // 货主账目: stallsOwnerId, paymentIndex, num (不限时间)
        s.on("expend/ownerPaymentList", r -> {
            final long ownerId = r.needId("stallsOwnerId");
            return ok(ownerPaymentViews(db, db.where(OWNER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && Store.l(p, "stallsOwnerId") == ownerId), r, "paymentIndex"));
        });
        s.on("expend/ownerPaymentListByTime", r -> {
            final long ownerId = r.needId("stallsOwnerId");
            final String[] range = range(r, "startTime", "endTime");
            return ok(ownerPaymentViews(db, db.where(OWNER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && Store.l(p, "stallsOwnerId") == ownerId && inRange(p, range)), r, "paymentIndex"));
        });
    }

    // ---- 供应商付款和采购流水 ----

    public static JsonObject supplierPaymentView(Store db, JsonObject p) {
        JsonObject v = withAccountName(db, p);
        JsonObject supplier = db.get(UserInfoModule.SUPPLIER, Store.l(p, "supplierId"));
        if (supplier != null) {
            v.addProperty("supplierName", Store.s(supplier, "nickName"));
        }
        return v;
    }

    private static void supplierPayments(final MarketServer s, final Store db) {
        // accountId, supplierId, money, time, remarks
        s.on("expend/supplierPaymentAdd", r -> {
            JsonObject supplier = db.get(UserInfoModule.SUPPLIER, r.needId("supplierId"), r.stallsId);
            JsonObject account = account(db, r, "accountId");
            double money = money(r);
            if (supplier == null) {
                return fail(211, "供应商不存在");
            }
            JsonObject p = record(r);
            p.addProperty("supplierId", Store.l(supplier, "id"));
            p.addProperty("supplierName", Store.s(supplier, "nickName"));
            p.addProperty("money", money);
            setAccount(p, account, "capitalAccountId", "capitalAccountName");
            p.addProperty("remarks", r.str("remarks", ""));
            return ok(supplierPaymentView(db, db.add(SUPPLIER_PAYMENT, p)));
        });
        // supplierName (包含), startTime, endTime, index, num
        s.on("expend/supplierPayment", r -> {
            final String name = r.str("supplierName", "");
            final String[] range = range(r, "startTime", "endTime");
            List<JsonObject> matched = new ArrayList<JsonObject>();
            for (JsonObject p : newestFirst(db.where(SUPPLIER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && inRange(p, range)))) {
                JsonObject v = supplierPaymentView(db, p);
                String supplierName = Store.s(v, "supplierName");
                if (supplierName != null && supplierName.contains(name)) {
                    matched.add(v);
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject v : slice(matched, r, "index")) {
                data.add(v);
            }
            return ok(data);
        });
        s.on("expend/supplierPaymentRemove", r -> remove(db, r, SUPPLIER_PAYMENT));
        // 供应商账目: supplierId, paymentIndex, num
        s.on("expend/supplierPaymentList", r -> {
            final long supplierId = r.needId("supplierId");
            JsonArray data = new JsonArray();
            for (JsonObject p : page(db.where(SUPPLIER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && Store.l(p, "supplierId") == supplierId), r, "paymentIndex")) {
                data.add(supplierPaymentView(db, p));
            }
            return ok(data);
        });
        // 采购流水 (火车模块的采购单): supplierId, purchaseIndex, num
        s.on("expend/supplierPurchaseList", r -> {
            final long supplierId = r.needId("supplierId");
            JsonArray data = new JsonArray();
            for (JsonObject o : page(db.where(TrainModule.PURCHASE_ORDER, o -> Store.l(o, "stallsId") == r.stallsId
                    && Store.l(o, "supplierId") == supplierId), r, "purchaseIndex")) {
                data.add(TrainModule.purchaseOrderView(db, o));
            }
            return ok(data);
        });
    }

    // ---- 资金转账 (老板账户和档口账户之间) ----

    private static void fundsTransfers(final MarketServer s, final Store db) {
        s.on("expend/fundsTransfer", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : newestFirst(db.of(FUNDS_TRANSFER, r.stallsId))) {
                JsonObject v = t.deepCopy();
                accountName(db, v, "capitalOutAccountId", "capitalOutAccountName");
                accountName(db, v, "capitalInAccountId", "capitalInAccountName");
                data.add(v);
            }
            return ok(data);
        });
        // outAccount, inAccount, money, time, remarks
        s.on("expend/fundsTransferAdd", r -> {
            JsonObject out = account(db, r, "outAccount");
            JsonObject in = account(db, r, "inAccount");
            double money = money(r);
            if (Store.i(out, "accountAscription") == Store.i(in, "accountAscription")) {
                return fail(211, "只能在老板账户和档口账户之间转账");
            }
            JsonObject t = record(r);
            t.addProperty("money", money);
            setAccount(t, out, "capitalOutAccountId", "capitalOutAccountName");
            setAccount(t, in, "capitalInAccountId", "capitalInAccountName");
            t.addProperty("remarks", r.str("remarks", ""));
            return ok(db.add(FUNDS_TRANSFER, t));
        });
        s.on("expend/fundsTransferRemove", r -> remove(db, r, FUNDS_TRANSFER));
    }

    // ---- 借出款和还款 ----

    /** What was repaid on the loan. */
    public static double repaid(Store db, long lendId) {
        double total = 0;
        for (JsonObject p : db.where(LEND_REPAYMENT, "lendId", lendId)) {
            total += Store.d(p, "money");
        }
        return MarketServer.round(total);
    }

    public static JsonObject lendView(Store db, JsonObject l) {
        JsonObject v = withAccountName(db, l);
        v.addProperty("repaymentMoney", repaid(db, Store.l(l, "id")));
        return v;
    }

    private static void lending(final MarketServer s, final Store db) {
        // lendName (包含), startTime, endTime, index, num
        s.on("expend/lendMoney", r -> {
            final String name = r.str("lendName", "");
            final String[] range = range(r, "startTime", "endTime");
            JsonArray data = new JsonArray();
            for (JsonObject l : page(db.where(LEND_MONEY, l -> Store.l(l, "stallsId") == r.stallsId
                    && Store.s(l, "lendName") != null && Store.s(l, "lendName").contains(name)
                    && inRange(l, range)), r, "index")) {
                data.add(lendView(db, l));
            }
            return ok(data);
        });
        // accountId, money, lendName, time, remarks
        s.on("expend/lendMoneyAdd", r -> {
            JsonObject account = account(db, r, "accountId");
            double money = money(r);
            JsonObject l = record(r);
            l.addProperty("lendName", r.need("lendName"));
            l.addProperty("money", money);
            setAccount(l, account, "capitalAccountId", "capitalAccountName");
            l.addProperty("remarks", r.str("remarks", ""));
            return ok(lendView(db, db.add(LEND_MONEY, l)));
        });
        // 删除借出款连同它的还款
        s.on("expend/lendMoneyRemove", r -> {
            JsonObject l = db.get(LEND_MONEY, r.needId("id"), r.stallsId);
            if (l == null) {
                return fail(211, "记录不存在");
            }
            long id = Store.l(l, "id");
            for (JsonObject p : db.where(LEND_REPAYMENT, "lendId", id)) {
                db.remove(LEND_REPAYMENT, Store.l(p, "id"));
            }
            db.remove(LEND_MONEY, id);
            return ok(null);
        });
        // accountId, money, lendId, time; 还款不能多于未还金额 (211)
        s.on("expend/lendRepaymentAdd", r -> {
            JsonObject l = db.get(LEND_MONEY, r.needId("lendId"), r.stallsId);
            JsonObject account = account(db, r, "accountId");
            double money = money(r);
            if (l == null) {
                return fail(211, "借出款不存在");
            }
            double remaining = MarketServer.round(Store.d(l, "money") - repaid(db, Store.l(l, "id")));
            if (money > remaining) {
                return fail(211, "还款金额不能大于未还金额");
            }
            JsonObject p = record(r);
            p.addProperty("lendId", Store.l(l, "id"));
            p.addProperty("lendName", Store.s(l, "lendName"));
            p.addProperty("money", money);
            setAccount(p, account, "capitalAccountId", "capitalAccountName");
            db.add(LEND_REPAYMENT, p);
            return ok(lendView(db, l));
        });
    }

    // ---- 计算金额 ----

    private static void sums(final MarketServer s, final Store db) {
        s.addSum("account.out", (stallsId, id) -> total(db, OTHER_PAYMENT, stallsId, "capitalAccountId", id)
                + total(db, OWNER_EXPEND, stallsId, "capitalAccountId", id)
                + total(db, OWNER_PAYMENT, stallsId, "capitalAccountId", id)
                + total(db, SUPPLIER_PAYMENT, stallsId, "capitalAccountId", id)
                + total(db, LEND_MONEY, stallsId, "capitalAccountId", id)
                + total(db, FUNDS_TRANSFER, stallsId, "capitalOutAccountId", id));
        s.addSum("account.in", (stallsId, id) -> total(db, FUNDS_TRANSFER, stallsId, "capitalInAccountId", id)
                + total(db, LEND_REPAYMENT, stallsId, "capitalAccountId", id));
        s.addSum("account.uses", (stallsId, id) -> count(db, OTHER_PAYMENT, stallsId, "capitalAccountId", id)
                + count(db, OWNER_EXPEND, stallsId, "capitalAccountId", id)
                + count(db, OWNER_PAYMENT, stallsId, "capitalAccountId", id)
                + count(db, SUPPLIER_PAYMENT, stallsId, "capitalAccountId", id)
                + count(db, LEND_MONEY, stallsId, "capitalAccountId", id)
                + count(db, LEND_REPAYMENT, stallsId, "capitalAccountId", id)
                + count(db, FUNDS_TRANSFER, stallsId, "capitalOutAccountId", id)
                + count(db, FUNDS_TRANSFER, stallsId, "capitalInAccountId", id));

        s.addSum("owner.money", (stallsId, id) -> -total(db, OWNER_PAYMENT, stallsId, "stallsOwnerId", id));
        s.addSum("owner.payment", (stallsId, id) -> total(db, OWNER_PAYMENT, stallsId, "stallsOwnerId", id));
        s.addSum("owner.uses", (stallsId, id) -> count(db, OWNER_PAYMENT, stallsId, "stallsOwnerId", id)
                + count(db, OWNER_EXPEND, stallsId, "stallsOwnerId", id));

        s.addSum("supplier.money", (stallsId, id) -> -total(db, SUPPLIER_PAYMENT, stallsId, "supplierId", id));
        s.addSum("supplier.payment", (stallsId, id) -> total(db, SUPPLIER_PAYMENT, stallsId, "supplierId", id));
        s.addSum("supplier.uses", (stallsId, id) -> count(db, SUPPLIER_PAYMENT, stallsId, "supplierId", id));
    }

    /** The money of the stall's records whose field holds the id. */
    private static double total(Store db, String table, final long stallsId, final String field, final long id) {
        double total = 0;
        for (JsonObject o : db.where(table, o -> Store.l(o, "stallsId") == stallsId && Store.l(o, field) == id)) {
            total += Store.d(o, "money");
        }
        return total;
    }

    private static double count(Store db, String table, final long stallsId, final String field, final long id) {
        return db.where(table, o -> Store.l(o, "stallsId") == stallsId && Store.l(o, field) == id).size();
    }

    // ---- 帮助 ----

    /** A new record of the stall: time (posted or now) and the operator. */
    private static JsonObject record(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("stallsId", r.stallsId);
        o.addProperty("time", r.str("time", Store.now()));
        o.addProperty("cashierId", r.bossId);
        o.addProperty("cashierName", Store.s(r.boss, "nickName"));
        return o;
    }

    /** The posted "money": above 0, rounded to 2 decimals (211 otherwise). */
    private static double money(Req r) {
        double money = MarketServer.round(r.needNum("money"));
        if (money <= 0) {
            throw new Req.BadData("金额必须大于 0");
        }
        return money;
    }

    /** The stall's capital account named by the field (211 when there is none). */
    private static JsonObject account(Store db, Req r, String field) {
        JsonObject a = db.get(UserInfoModule.ACCOUNT, r.needId(field), r.stallsId);
        if (a == null) {
            throw new Req.BadData("资金账户不存在");
        }
        return a;
    }

    private static void setAccount(JsonObject o, JsonObject account, String idField, String nameField) {
        o.addProperty(idField, Store.l(account, "id"));
        o.addProperty(nameField, Store.s(account, "name"));
    }

    /** Puts the account's current name into the view (keeps the stored name when it is gone). */
    private static void accountName(Store db, JsonObject v, String idField, String nameField) {
        JsonObject a = db.get(UserInfoModule.ACCOUNT, Store.l(v, idField));
        if (a != null) {
            v.addProperty(nameField, Store.s(a, "name"));
        }
    }

    private static JsonObject withAccountName(Store db, JsonObject o) {
        JsonObject v = o.deepCopy();
        accountName(db, v, "capitalAccountId", "capitalAccountName");
        return v;
    }

    /** Removes the stall's record named by "id" (211 when there is none). */
    private static Object remove(Store db, Req r, String table) {
        JsonObject o = db.get(table, r.needId("id"), r.stallsId);
        if (o == null) {
            return fail(211, "记录不存在");
        }
        db.remove(table, Store.l(o, "id"));
        return ok(null);
    }

    /** Newest first (time, then id). */
    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(list);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                String ta = Store.s(a, "time") == null ? "" : Store.s(a, "time");
                String tb = Store.s(b, "time") == null ? "" : Store.s(b, "time");
                int c = tb.compareTo(ta);
                return c != 0 ? c : Long.compare(Store.l(b, "id"), Store.l(a, "id"));
            }
        });
        return sorted;
    }

    /** One page of the list, newest first: from the offset in indexField, "num" records (all when no num). */
    private static List<JsonObject> page(List<JsonObject> list, Req r, String indexField) {
        return slice(newestFirst(list), r, indexField);
    }

    private static List<JsonObject> slice(List<JsonObject> list, Req r, String indexField) {
        int from = Math.max(0, r.integer(indexField));
        int to = r.has("num") ? from + Math.max(0, r.integer("num")) : list.size();
        if (from >= list.size()) {
            return new ArrayList<JsonObject>();
        }
        return new ArrayList<JsonObject>(list.subList(from, Math.min(to, list.size())));
    }

    /**
     * The times [from, to] of a date range as the app sends it ("2024-3-7" from a date picker or
     * "2024-03-07"): a business day starts at the stall's settle time, so with settleTime 4 the day
     * 2024-03-07 runs from 04:00:00 to 03:59:59 the next morning. A full time is used as it is; an
     * empty bound is open (null).
     */
    private static String[] range(Req r, String startField, String endField) {
        int settleTime = Store.i(r.stalls, "settleTime");
        return new String[] {bound(r.str(startField), settleTime, false), bound(r.str(endField), settleTime, true)};
    }

    private static String bound(String text, int settleTime, boolean end) {
        if (text == null || text.trim().equals("")) {
            return null;
        }
        text = text.trim();
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (text.indexOf(':') > 0) {
                SimpleDateFormat full = new SimpleDateFormat("yyyy-M-d H:m:s");
                full.setLenient(false);
                return out.format(full.parse(text));
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
            day.setLenient(false);
            Date date = day.parse(text);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, settleTime);
            if (end) {
                c.add(Calendar.DATE, 1);
                c.add(Calendar.SECOND, -1);
            }
            return out.format(c.getTime());
        } catch (ParseException e) {
            throw new Req.BadData("日期有误: " + text);
        }
    }

    private static boolean inRange(JsonObject o, String[] range) {
        return Store.inDates(o, "time", range[0], range[1]);
    }
}
