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

import java.util.ArrayList;
import java.util.List;

import static marketserver.MarketServer.fail;
import static marketserver.MarketServer.ok;
import static marketserver.Store.inRange;
import static marketserver.Store.newestFirst;
import static marketserver.UserInfoModule.account;
import static marketserver.UserInfoModule.setAccount;
import static marketserver.UserInfoModule.withAccountName;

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
        types(s, db, "expend", OWNER_EXPEND_TYPE, "分类不存在");
        types(s, db, "expend", OTHER_PAYMENT_TYPE, "分类不存在");
        ownerExpends(s, db);
        otherPayments(s, db);
        ownerPayments(s, db);
        supplierPayments(s, db);
        fundsTransfers(s, db);
        loans(s, db, "expend", "lend", "借出款");
        sums(s, db);
    }

    // ---- 支出分类 (货主支出分类, 档口其他支出分类) ----

    /**
     * Paths <module>/<table>, <table>Add, <table>Edit, <table>Del (also the receivables module's
     * other receivable types); missing is the message when "id" names no type of the stall's own.
     */
    public static void types(final MarketServer s, final Store db, String module, final String table, final String missing) {
        s.on(module + "/" + table, r -> ok(db.of(table, r.stallsId)));
        s.on(module + "/" + table + "Add", r -> {
            JsonObject t = new JsonObject();
            t.addProperty("stallsId", r.stallsId);
            t.addProperty("name", r.need("name"));
            t.addProperty("type", 0);
            return ok(db.add(table, t));
        });
        s.on(module + "/" + table + "Edit", r -> {
            JsonObject t = type(db, r, table, missing);
            t.addProperty("name", r.need("name"));
            return ok(t);
        });
        // 已记的记录保留分类名称
        s.on(module + "/" + table + "Del", r -> {
            JsonObject t = type(db, r, table, missing);
            db.remove(table, Store.l(t, "id"));
            return ok(null);
        });
    }

    /** The stall's own type (type 0) named by "id". */
    private static JsonObject type(Store db, Req r, String table, String missing) {
        JsonObject t = db.get(table, r.needId("id"), r.stallsId);
        if (t == null || Store.i(t, "type") != 0) {
            throw new Req.BadData(missing);
        }
        return t;
    }

    // ---- 货主支出 (记在销售中的车次上, 从档口账户付出) ----

    /** A copy of the owner expense with the current names of its owner, train and account. */
    public static JsonObject ownerExpendView(Store db, JsonObject e) {
        JsonObject v = withAccountName(db, e, "capitalAccountId", "capitalAccountName");
        JsonObject train = db.get(TrainModule.TRAIN, Store.l(e, "trainId"));
        if (train != null) {
            v.addProperty("trainNum", Store.s(train, "trainNum"));
        }
        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(e, "stallsOwnerId"));
        if (owner != null) {
            v.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
        }
        return v;
    }

    private static void ownerExpends(final MarketServer s, final Store db) {
        // typeId, trainId, accountId, money, time, remarks; 202 = 车次不在销售中
        s.on("expend/ownerExpendAdd", r -> {
            JsonObject type = db.get(OWNER_EXPEND_TYPE, r.needId("typeId"), r.stallsId);
            JsonObject account = account(db, r, "accountId");
            double money = r.money();
            if (type == null) {
                return fail(211, "支出分类不存在");
            }
            JsonObject train = db.get(TrainModule.TRAIN, r.needId("trainId"), r.stallsId);
            if (train == null || Store.i(train, "state") != TrainModule.SELLING) {
                return fail(202, "该车次不在销售中");
            }
            JsonObject e = r.record();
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
            final String[] range = r.range("startTime", "endTime");
            List<JsonObject> list = db.where(OWNER_EXPEND, e -> Store.l(e, "stallsId") == r.stallsId
                    && (typeId < 0 || Store.l(e, "typeId") == typeId)
                    && (ownerId < 0 || Store.l(e, "stallsOwnerId") == ownerId)
                    && inRange(e, range));
            // 车次号在视图里 (当前车次号), 先筛再分页
            List<JsonObject> matched = new ArrayList<JsonObject>();
            for (JsonObject e : newestFirst(list, "time")) {
                JsonObject v = ownerExpendView(db, e);
                String num = Store.s(v, "trainNum");
                if (num != null && num.contains(trainNum)) {
                    matched.add(v);
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject v : r.page(matched, "index", "num")) {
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
            double money = r.money();
            if (type == null) {
                return fail(211, "支出分类不存在");
            }
            JsonObject p = r.record();
            p.addProperty("typeId", Store.l(type, "id"));
            p.addProperty("typeName", Store.s(type, "name"));
            p.addProperty("money", money);
            setAccount(p, account, "capitalAccountId", "capitalAccountName");
            p.addProperty("remarks", r.str("remarks", ""));
            return ok(withAccountName(db, db.add(OTHER_PAYMENT, p), "capitalAccountId", "capitalAccountName"));
        });
        // typeId (-1 全部), startTime, endTime, index, num
        s.on("expend/otherPayment", r -> {
            final long typeId = r.has("typeId") ? r.lng("typeId") : -1;
            final String[] range = r.range("startTime", "endTime");
            List<JsonObject> list = db.where(OTHER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && (typeId < 0 || Store.l(p, "typeId") == typeId) && inRange(p, range));
            JsonArray data = new JsonArray();
            for (JsonObject p : r.page(newestFirst(list, "time"), "index", "num")) {
                data.add(withAccountName(db, p, "capitalAccountId", "capitalAccountName"));
            }
            return ok(data);
        });
        s.on("expend/otherPaymentRemove", r -> MarketServer.removeRecord(db, r, OTHER_PAYMENT, "id"));
    }

    // ---- 货主付款 (上缴货款, 从老板账户付出, 减少欠货主的钱) ----

    public static JsonObject ownerPaymentView(Store db, JsonObject p) {
        JsonObject v = withAccountName(db, p, "capitalAccountId", "capitalAccountName");
        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(p, "stallsOwnerId"));
        if (owner != null) {
            v.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
        }
        return v;
    }

    private static JsonArray ownerPaymentViews(Store db, List<JsonObject> list, Req r, String indexField) {
        JsonArray data = new JsonArray();
        for (JsonObject p : r.page(newestFirst(list, "time"), indexField, "num")) {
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
            JsonObject p = r.record();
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
            final String[] range = r.range("startTime", "endTime");
            return ok(ownerPaymentViews(db, db.where(OWNER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && (ownerId < 0 || Store.l(p, "stallsOwnerId") == ownerId) && inRange(p, range)), r, "index"));
        });
        s.on("expend/removeOwnerPayment", r -> MarketServer.removeRecord(db, r, OWNER_PAYMENT, "id"));
        // 货主账目: stallsOwnerId, paymentIndex, num (不限时间)
        s.on("expend/ownerPaymentList", r -> {
            final long ownerId = r.needId("stallsOwnerId");
            return ok(ownerPaymentViews(db, db.where(OWNER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && Store.l(p, "stallsOwnerId") == ownerId), r, "paymentIndex"));
        });
        s.on("expend/ownerPaymentListByTime", r -> {
            final long ownerId = r.needId("stallsOwnerId");
            final String[] range = r.range("startTime", "endTime");
            return ok(ownerPaymentViews(db, db.where(OWNER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && Store.l(p, "stallsOwnerId") == ownerId && inRange(p, range)), r, "paymentIndex"));
        });
    }

    // ---- 供应商付款和采购流水 ----

    public static JsonObject supplierPaymentView(Store db, JsonObject p) {
        JsonObject v = withAccountName(db, p, "capitalAccountId", "capitalAccountName");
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
            double money = r.money();
            if (supplier == null) {
                return fail(211, "供应商不存在");
            }
            JsonObject p = r.record();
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
            final String[] range = r.range("startTime", "endTime");
            List<JsonObject> matched = new ArrayList<JsonObject>();
            for (JsonObject p : newestFirst(db.where(SUPPLIER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && inRange(p, range)), "time")) {
                JsonObject v = supplierPaymentView(db, p);
                String supplierName = Store.s(v, "supplierName");
                if (supplierName != null && supplierName.contains(name)) {
                    matched.add(v);
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject v : r.page(matched, "index", "num")) {
                data.add(v);
            }
            return ok(data);
        });
        s.on("expend/supplierPaymentRemove", r -> MarketServer.removeRecord(db, r, SUPPLIER_PAYMENT, "id"));
        // 供应商账目: supplierId, paymentIndex, num
        s.on("expend/supplierPaymentList", r -> {
            final long supplierId = r.needId("supplierId");
            JsonArray data = new JsonArray();
            for (JsonObject p : r.page(newestFirst(db.where(SUPPLIER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && Store.l(p, "supplierId") == supplierId), "time"), "paymentIndex", "num")) {
                data.add(supplierPaymentView(db, p));
            }
            return ok(data);
        });
        // 采购流水 (火车模块的采购单): supplierId, purchaseIndex, num
        s.on("expend/supplierPurchaseList", r -> {
            final long supplierId = r.needId("supplierId");
            JsonArray data = new JsonArray();
            for (JsonObject o : r.page(newestFirst(db.where(TrainModule.PURCHASE_ORDER, o -> Store.l(o, "stallsId") == r.stallsId
                    && Store.l(o, "supplierId") == supplierId), "time"), "purchaseIndex", "num")) {
                data.add(TrainModule.purchaseOrderView(db, o));
            }
            return ok(data);
        });
    }

    // ---- 资金转账 (老板账户和档口账户之间) ----

    private static void fundsTransfers(final MarketServer s, final Store db) {
        s.on("expend/fundsTransfer", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : newestFirst(db.of(FUNDS_TRANSFER, r.stallsId), "time")) {
                JsonObject v = withAccountName(db, t, "capitalOutAccountId", "capitalOutAccountName");
                v = withAccountName(db, v, "capitalInAccountId", "capitalInAccountName");
                data.add(v);
            }
            return ok(data);
        });
        // outAccount, inAccount, money, time, remarks
        s.on("expend/fundsTransferAdd", r -> {
            JsonObject out = account(db, r, "outAccount");
            JsonObject in = account(db, r, "inAccount");
            double money = r.money();
            if (Store.i(out, "accountAscription") == Store.i(in, "accountAscription")) {
                return fail(211, "只能在老板账户和档口账户之间转账");
            }
            JsonObject t = r.record();
            t.addProperty("money", money);
            setAccount(t, out, "capitalOutAccountId", "capitalOutAccountName");
            setAccount(t, in, "capitalInAccountId", "capitalInAccountName");
            t.addProperty("remarks", r.str("remarks", ""));
            return ok(db.add(FUNDS_TRANSFER, t));
        });
        s.on("expend/fundsTransferRemove", r -> MarketServer.removeRecord(db, r, FUNDS_TRANSFER, "id"));
    }

    // ---- 借出款和还款 (借入款和还款同样, ReceivablesModule) ----

    /** What was repaid on the loan of the kind ("lend" or "borrow", see loans). */
    public static double repaid(Store db, String kind, long id) {
        double total = 0;
        for (JsonObject p : db.where(kind + "Repayment", kind + "Id", id)) {
            total += Store.d(p, "money");
        }
        return MarketServer.round(total);
    }

    /** The loan with its account's current name and what was repaid on it (repaymentMoney). */
    public static JsonObject loanView(Store db, String kind, JsonObject l) {
        JsonObject v = withAccountName(db, l, "capitalAccountId", "capitalAccountName");
        v.addProperty("repaymentMoney", repaid(db, kind, Store.l(l, "id")));
        return v;
    }

    /**
     * The paths of one kind of loan, "lend" (money lent: LEND_MONEY, LEND_REPAYMENT) or "borrow"
     * (money borrowed: ReceivablesModule.BORROW_MONEY, BORROW_REPAYMENT): tables <kind>Money
     * {<kind>Name, money, capitalAccountId, remarks} and <kind>Repayment {<kind>Id, <kind>Name, money,
     * capitalAccountId}, paths <module>/<kind>Money, <kind>MoneyAdd, <kind>MoneyRemove and
     * <kind>RepaymentAdd; what names the loan in a message ("借出款", "借入款").
     */
    public static void loans(final MarketServer s, final Store db, String module, final String kind, final String what) {
        final String table = kind + "Money";
        final String repayments = kind + "Repayment";
        final String nameField = kind + "Name";
        final String idField = kind + "Id";
        // <kind>Name (包含), startTime, endTime, index, num
        s.on(module + "/" + table, r -> {
            final String name = r.str(nameField, "");
            final String[] range = r.range("startTime", "endTime");
            JsonArray data = new JsonArray();
            for (JsonObject l : r.page(newestFirst(db.where(table, l -> Store.l(l, "stallsId") == r.stallsId
                    && Store.s(l, nameField) != null && Store.s(l, nameField).contains(name)
                    && inRange(l, range)), "time"), "index", "num")) {
                data.add(loanView(db, kind, l));
            }
            return ok(data);
        });
        // accountId, money, <kind>Name, time, remarks
        s.on(module + "/" + table + "Add", r -> {
            JsonObject account = account(db, r, "accountId");
            double money = r.money();
            JsonObject l = r.record();
            l.addProperty(nameField, r.need(nameField));
            l.addProperty("money", money);
            setAccount(l, account, "capitalAccountId", "capitalAccountName");
            l.addProperty("remarks", r.str("remarks", ""));
            return ok(loanView(db, kind, db.add(table, l)));
        });
        // 删除借款连同它的还款
        s.on(module + "/" + table + "Remove", r -> {
            JsonObject l = db.get(table, r.needId("id"), r.stallsId);
            if (l == null) {
                return fail(211, "记录不存在");
            }
            long id = Store.l(l, "id");
            for (JsonObject p : db.where(repayments, idField, id)) {
                db.remove(repayments, Store.l(p, "id"));
            }
            db.remove(table, id);
            return ok(null);
        });
        // accountId, money, <kind>Id, time; 还款不能多于未还金额 (211)
        s.on(module + "/" + repayments + "Add", r -> {
            JsonObject l = db.get(table, r.needId(idField), r.stallsId);
            JsonObject account = account(db, r, "accountId");
            double money = r.money();
            if (l == null) {
                return fail(211, what + "不存在");
            }
            double remaining = MarketServer.round(Store.d(l, "money") - repaid(db, kind, Store.l(l, "id")));
            if (money > remaining) {
                return fail(211, "还款金额不能大于未还金额");
            }
            JsonObject p = r.record();
            p.addProperty(idField, Store.l(l, "id"));
            p.addProperty(nameField, Store.s(l, nameField));
            p.addProperty("money", money);
            setAccount(p, account, "capitalAccountId", "capitalAccountName");
            db.add(repayments, p);
            return ok(loanView(db, kind, l));
        });
    }

    // ---- 计算金额 ----

    private static void sums(final MarketServer s, final Store db) {
        s.addSum("account.out", (stallsId, id) -> db.total(OTHER_PAYMENT, stallsId, "capitalAccountId", id, "money")
                + db.total(OWNER_EXPEND, stallsId, "capitalAccountId", id, "money")
                + db.total(OWNER_PAYMENT, stallsId, "capitalAccountId", id, "money")
                + db.total(SUPPLIER_PAYMENT, stallsId, "capitalAccountId", id, "money")
                + db.total(LEND_MONEY, stallsId, "capitalAccountId", id, "money")
                + db.total(FUNDS_TRANSFER, stallsId, "capitalOutAccountId", id, "money"));
        s.addSum("account.in", (stallsId, id) -> db.total(FUNDS_TRANSFER, stallsId, "capitalInAccountId", id, "money")
                + db.total(LEND_REPAYMENT, stallsId, "capitalAccountId", id, "money"));
        s.addSum("account.uses", (stallsId, id) -> db.count(OTHER_PAYMENT, stallsId, "capitalAccountId", id)
                + db.count(OWNER_EXPEND, stallsId, "capitalAccountId", id)
                + db.count(OWNER_PAYMENT, stallsId, "capitalAccountId", id)
                + db.count(SUPPLIER_PAYMENT, stallsId, "capitalAccountId", id)
                + db.count(LEND_MONEY, stallsId, "capitalAccountId", id)
                + db.count(LEND_REPAYMENT, stallsId, "capitalAccountId", id)
                + db.count(FUNDS_TRANSFER, stallsId, "capitalOutAccountId", id)
                + db.count(FUNDS_TRANSFER, stallsId, "capitalInAccountId", id));

        s.addSum("owner.money", (stallsId, id) -> -db.total(OWNER_PAYMENT, stallsId, "stallsOwnerId", id, "money"));
        s.addSum("owner.payment", (stallsId, id) -> db.total(OWNER_PAYMENT, stallsId, "stallsOwnerId", id, "money"));
        s.addSum("owner.uses", (stallsId, id) -> db.count(OWNER_PAYMENT, stallsId, "stallsOwnerId", id)
                + db.count(OWNER_EXPEND, stallsId, "stallsOwnerId", id));

        s.addSum("supplier.money", (stallsId, id) -> -db.total(SUPPLIER_PAYMENT, stallsId, "supplierId", id, "money"));
        s.addSum("supplier.payment", (stallsId, id) -> db.total(SUPPLIER_PAYMENT, stallsId, "supplierId", id, "money"));
        s.addSum("supplier.uses", (stallsId, id) -> db.count(SUPPLIER_PAYMENT, stallsId, "supplierId", id));
    }
}
