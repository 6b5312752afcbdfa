// Stand-in for the market server's "receivables" module: other receivable types and other
// receivables, the arrears of current and earlier sales and their collection (one document,
// several documents, all of a customer per owner), the customer payments and their query,
// borrowing and its repayments (the type and borrowing paths as the expend module's, with
// ExpendModule.types and ExpendModule.loans). Every path needs a login; records are kept per stall.
//
// Tables kept here (each record with stallsId, time "yyyy-MM-dd HH:mm:ss"):
//   otherReceivablesType {name, type 0 = the stall's own}
//   otherReceivables     {typeId, typeName, money, capitalAccountId, capitalAccountName, remarks, cashierId, cashierName}
//   customerPayment      CustomerPayment: {documentNumber, documentIndex, stallsCustomerId, stallsOwnerId,
//                        money, discount, capitalAccountId, beforeNowType (0 against a document of the same
//                        business day, 1 earlier arrears), wholesaleId (the owner's part of a wholesale
//                        document, 0 when paid against the customer's arrears with the owner),
//                        stockWholesaleId, wholesaleDocumentNumber, stallsCustomerMoney (after the payment)}
//   borrowMoney          {borrowName, money, capitalAccountId, remarks}   (repaymentMoney computed)
//   borrowRepayment      {borrowId, borrowName, money, capitalAccountId}
//
// Arrears. A confirmed wholesale document (state 1, table stockWholesale of the wholesale module)
// has one part per train (table wholesale), so each part is on one owner's goods; a part is due
// money - paymentMoney - discountMoney (what was not paid when it was sold). What a customer owes
// on an owner's goods = the start arrears (customerArrears) + the parts due - the customer
// payments (money + discount) - the vegetables brought back (table backVegetables of the train
// module). A payment against a part goes to that part; payments against the customer's arrears
// with an owner and the vegetables brought back go to the start arrears first, then to the oldest
// parts. A part's arrears = its due less what was so collected against it; a document's = its parts'.
//
// Sums published (MarketServer.addSum):
//   account.in   (account id)   customer payments, other receivables, money borrowed
//   account.out  (account id)   repayments of borrowed money
//   account.uses (account id)   number of these records on the account
//   customer.money (customer id) - (money + discount) of the customer payments;  customer.uses: their number
//   owner.arrears  (owner id)    - (money + discount) of the payments on the owner's goods;  owner.uses: their number
//   wholesale.collected      (part id)     collected against the part after the sale
//   stockWholesale.collected (document id) collected against the document after the sale
// (the wholesale module adds the documents to customer.money and the parts due to owner.arrears
// and reads the two collected sums for the arrears its views show; the train module takes the
// vegetables brought back off customer.money and owner.arrears).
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
import static marketserver.Store.day;
import static marketserver.Store.inRange;
import static marketserver.Store.newestFirst;
import static marketserver.Store.oldestFirst;
import static marketserver.UserInfoModule.account;
import static marketserver.UserInfoModule.customer;
import static marketserver.UserInfoModule.setAccount;
import static marketserver.UserInfoModule.withAccountName;

public class ReceivablesModule {

    public static final String OTHER_RECEIVABLES_TYPE = "otherReceivablesType";
    public static final String OTHER_RECEIVABLES = "otherReceivables";
    public static final String CUSTOMER_PAYMENT = "customerPayment";
    public static final String BORROW_MONEY = "borrowMoney";
    public static final String BORROW_REPAYMENT = "borrowRepayment";

    /** Tables of the wholesale module: the documents and their parts (one per train, so per owner). */
    public static final String STOCK_WHOLESALE = WholesaleModule.STOCK_WHOLESALE;
    public static final String WHOLESALE = WholesaleModule.WHOLESALE;
    /** Only confirmed documents count as owed. */
    public static final int CONFIRMED = WholesaleModule.CONFIRMED;
    /** Table of the train module: vegetables a customer brought back {stallsCustomerId, stallsOwnerId, money, time}. */
    public static final String BACK_VEGETABLES = TrainModule.BACK_VEGETABLES;

    public static void register(final MarketServer s) {
        final Store db = s.store();
        ExpendModule.types(s, db, "receivables", OTHER_RECEIVABLES_TYPE, "收款项目不存在");
        otherReceivables(s, db);
        arrears(s, db);
        payments(s, db);
        ExpendModule.loans(s, db, "receivables", "borrow", "借入款");
        sums(s, db);
    }

    // ---- 其他收款 ----

    private static void otherReceivables(final MarketServer s, final Store db) {
        // typeId (-1 全部), startTime, endTime, index, num
        s.on("receivables/otherReceivables", r -> {
            final long typeId = r.has("typeId") ? r.lng("typeId") : -1;
            final String[] range = r.range("startTime", "endTime");
            List<JsonObject> list = db.where(OTHER_RECEIVABLES, o -> Store.l(o, "stallsId") == r.stallsId
                    && (typeId < 0 || Store.l(o, "typeId") == typeId) && inRange(o, range));
            JsonArray data = new JsonArray();
            for (JsonObject o : r.page(newestFirst(list, "time"), "index", "num")) {
                data.add(withAccountName(db, o, "capitalAccountId", "capitalAccountName"));
            }
            return ok(data);
        });
        // accountId, typeId, money, time, remarks
        s.on("receivables/otherReceivablesAdd", r -> {
            JsonObject account = account(db, r, "accountId");
            JsonObject type = db.get(OTHER_RECEIVABLES_TYPE, r.needId("typeId"), r.stallsId);
            double money = r.money();
            if (type == null) {
                return fail(211, "收款项目不存在");
            }
            JsonObject o = r.record();
            o.addProperty("typeId", Store.l(type, "id"));
            o.addProperty("typeName", Store.s(type, "name"));
            o.addProperty("money", money);
            setAccount(o, account, "capitalAccountId", "capitalAccountName");
            o.addProperty("remarks", r.str("remarks", ""));
            return ok(db.add(OTHER_RECEIVABLES, o));
        });
        s.on("receivables/otherReceivablesRemove", r -> MarketServer.removeRecord(db, r, OTHER_RECEIVABLES, "id"));
    }

    // ---- 欠款 ----

    private static void arrears(final MarketServer s, final Store db) {
        // 现结账: 当前营业日的批发单 (已确认), 欠款按收款算出
        s.on("receivables/findStockNowArrears", r -> {
            final String[] today = Store.today(Store.i(r.stalls, "settleTime"));
            Book book = book(s, r.stallsId);
            JsonArray data = new JsonArray();
            for (JsonObject doc : newestFirst(documents(db, r.stallsId), "time")) {
                if (inRange(doc, today)) {
                    data.add(documentView(s, book, doc));
                }
            }
            return ok(data);
        });
        // 一张单据按货主的欠款 (还欠的) 和资金账户
        s.on("receivables/findStockNowArrearsInfo", r -> {
            JsonObject doc = document(db, r, r.needId("stockWholesaleId"));
            Book book = book(s, r.stallsId);
            JsonArray wholesales = new JsonArray();
            for (JsonObject part : parts(db, Store.l(doc, "id"))) {
                JsonObject v = partView(s, book, part);
                if (Store.d(v, "arrears") > 0) {
                    wholesales.add(v);
                }
            }
            return ok(withAccounts(s, r, "wholesales", wholesales));
        });
        // 往来欠款: 客户在每个货主名下还欠的 (欠款大于 0 的货主) 和资金账户
        s.on("receivables/findBeforeArrearsInfo", r -> {
            JsonObject customer = customer(db, r, "stallsCustomerId");
            long customerId = Store.l(customer, "id");
            Book book = book(s, r.stallsId);
            JsonArray wholesales = new JsonArray();
            for (JsonObject owner : db.of(UserInfoModule.OWNER, r.stallsId)) {
                double owed = book.owed(customerId, Store.l(owner, "id"));
                if (owed > 0) {
                    JsonObject w = new JsonObject();
                    w.addProperty("stallsId", r.stallsId);
                    w.addProperty("stallsCustomerId", customerId);
                    w.addProperty("stallsCustomerName", Store.s(customer, "nickName"));
                    w.addProperty("stallsOwnerId", Store.l(owner, "id"));
                    w.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
                    w.addProperty("arrears", owed);
                    wholesales.add(w);
                }
            }
            return ok(withAccounts(s, r, "wholesales", wholesales));
        });
        // 客户的批发单 (收款用): stallsCustomerId, startTime, endTime, documentNumber (包含), index, num;
        // 只列还有欠款的
        s.on("receivables/stockWholesalePayment", r -> {
            final long customerId = Store.l(customer(db, r, "stallsCustomerId"), "id");
            final String[] range = r.range("startTime", "endTime");
            final String number = r.str("documentNumber", "");
            Book book = book(s, r.stallsId);
            List<JsonObject> matched = new ArrayList<JsonObject>();
            for (JsonObject doc : newestFirst(documents(db, r.stallsId), "time")) {
                String docNumber = Store.s(doc, "documentNumber") == null ? "" : Store.s(doc, "documentNumber");
                if (Store.l(doc, "stallsCustomerId") == customerId && inRange(doc, range) && docNumber.contains(number)) {
                    JsonObject v = documentView(s, book, doc);
                    if (Store.d(v, "arrears") > 0) {
                        matched.add(v);
                    }
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject v : r.page(matched, "index", "num")) {
                data.add(v);
            }
            return ok(data);
        });
    }

    /** {capitalAccounts: all accounts with their money, name: list}. */
    private static JsonObject withAccounts(MarketServer s, Req r, String name, JsonArray list) {
        JsonArray accounts = new JsonArray();
        for (JsonObject a : s.store().of(UserInfoModule.ACCOUNT, r.stallsId)) {
            accounts.add(UserInfoModule.accountView(s, a));
        }
        JsonObject data = new JsonObject();
        data.add("capitalAccounts", accounts);
        data.add(name, list);
        return data;
    }

    // ---- 客户收款 ----

    private static void payments(final MarketServer s, final Store db) {
        // JSON [CustomerPayment {wholesaleId: 货主单据, money, discount, capitalAccountId}]
        s.on("receivables/batchNowPaymentAdd", r -> partPayments(s, r));
        // JSON [CustomerPayment {wholesaleId: 批发单 (StockWholesale), wholesaleDocumentNumber, money,
        // discount, capitalAccountId}]: 一张单据的收款按货主分到它的各部分 (先收款, 后优惠, 依次填满各部分欠款)
        s.on("receivables/stockQrcodePaymentAdd", r -> {
            Book book = book(s, r.stallsId);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            Map<Long, Double> taken = new HashMap<Long, Double>();
            for (JsonElement e : r.bodyArray()) {
                JsonObject p = e.getAsJsonObject();
                double money = round(Store.d(p, "money"));
                double discount = round(Store.d(p, "discount"));
                if (money == 0 && discount == 0) {
                    continue;
                }
                JsonObject doc = document(db, r, Store.l(p, "wholesaleId"));
                JsonObject account = db.get(UserInfoModule.ACCOUNT, Store.l(p, "capitalAccountId"), r.stallsId);
                double owed = 0;
                for (JsonObject part : parts(db, Store.l(doc, "id"))) {
                    owed += Math.max(0, book.partArrears(part) - (taken.containsKey(Store.l(part, "id")) ? taken.get(Store.l(part, "id")) : 0));
                }
                if (account == null || money < 0 || discount < 0 || round(money + discount) > round(owed)) {
                    return fail(211, "收款金额或账户有误");
                }
                for (JsonObject part : parts(db, Store.l(doc, "id"))) {
                    long partId = Store.l(part, "id");
                    double left = round(book.partArrears(part) - (taken.containsKey(partId) ? taken.get(partId) : 0));
                    if (left <= 0) {
                        continue;
                    }
                    double m = Math.min(money, left);
                    double d = Math.min(discount, round(left - m));
                    money = round(money - m);
                    discount = round(discount - d);
                    if (m > 0 || d > 0) {
                        add(taken, partId, m + d);
                        rows.add(paymentRow(part, m, d, account));
                    }
                }
            }
            addPayments(s, r, rows, "");
            return ok(null);
        });
        // JSON [CustomerPayment {stallsCustomerId, stallsOwnerId, money, discount, capitalAccountId}]
        s.on("receivables/batchBeforePaymentAdd", r -> {
            Book book = book(s, r.stallsId);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            Map<String, Double> asked = new HashMap<String, Double>();
            for (JsonElement e : r.bodyArray()) {
                JsonObject p = e.getAsJsonObject();
                double money = round(Store.d(p, "money"));
                double discount = round(Store.d(p, "discount"));
                if (money == 0 && discount == 0) {
                    continue;
                }
                JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(p, "stallsCustomerId"), r.stallsId);
                JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(p, "stallsOwnerId"), r.stallsId);
                JsonObject account = db.get(UserInfoModule.ACCOUNT, Store.l(p, "capitalAccountId"), r.stallsId);
                if (customer == null || owner == null || account == null || money < 0 || discount < 0) {
                    return fail(211, "收款金额、客户、货主或账户有误");
                }
                String k = Store.l(customer, "id") + "/" + Store.l(owner, "id");
                double total = round((asked.containsKey(k) ? asked.get(k) : 0) + money + discount);
                if (total > book.owed(Store.l(customer, "id"), Store.l(owner, "id"))) {
                    return fail(211, "收款金额大于欠款");
                }
                asked.put(k, total);
                JsonObject row = new JsonObject();
                row.addProperty("stallsCustomerId", Store.l(customer, "id"));
                row.addProperty("stallsOwnerId", Store.l(owner, "id"));
                row.addProperty("money", money);
                row.addProperty("discount", discount);
                row.addProperty("capitalAccountId", Store.l(account, "id"));
                row.addProperty("wholesaleId", 0);
                row.addProperty("stockWholesaleId", 0);
                row.addProperty("wholesaleDocumentNumber", "");
                row.addProperty("beforeNowType", 1);
                rows.add(row);
            }
            addPayments(s, r, rows, "");
            return ok(null);
        });
        // 收款查询: stallsOwnerId / accountId (-1 全部), stallsCustomerName (包含), beforeNowType (-1 全部,
        // 0 现结, 1 往来), startTime, endTime, index, num
        s.on("receivables/customerPayment", r -> {
            final long ownerId = r.has("stallsOwnerId") ? r.lng("stallsOwnerId") : -1;
            final long accountId = r.has("accountId") ? r.lng("accountId") : -1;
            final int type = r.has("beforeNowType") ? r.integer("beforeNowType") : -1;
            final String name = r.str("stallsCustomerName", "");
            final String[] range = r.range("startTime", "endTime");
            List<JsonObject> matched = new ArrayList<JsonObject>();
            for (JsonObject p : newestFirst(db.where(CUSTOMER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && (ownerId < 0 || Store.l(p, "stallsOwnerId") == ownerId)
                    && (accountId < 0 || Store.l(p, "capitalAccountId") == accountId)
                    && (type < 0 || Store.i(p, "beforeNowType") == type) && inRange(p, range)), "time")) {
                JsonObject v = paymentView(db, p);
                String customerName = Store.s(v, "stallsCustomerName");
                if (customerName != null && customerName.contains(name)) {
                    matched.add(v);
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject v : r.page(matched, "index", "num")) {
                data.add(v);
            }
            return ok(data);
        });
        s.on("receivables/customerPaymentRemove", r -> MarketServer.removeRecord(db, r, CUSTOMER_PAYMENT, "customerPaymentId"));
        // 客户账目的收款记录: stallsCustomerId, receivablesIndex, num
        s.on("receivables/customerReceivablesList", r -> {
            final long customerId = Store.l(customer(db, r, "stallsCustomerId"), "id");
            JsonArray data = new JsonArray();
            for (JsonObject p : r.page(newestFirst(db.where(CUSTOMER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                    && Store.l(p, "stallsCustomerId") == customerId), "time"), "receivablesIndex", "num")) {
                data.add(paymentView(db, p));
            }
            return ok(data);
        });
    }

    /** Payments against the owners' parts of documents (wholesaleId = the part). */
    private static Object partPayments(MarketServer s, Req r) {
        Store db = s.store();
        Book book = book(s, r.stallsId);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        Map<Long, Double> asked = new HashMap<Long, Double>();
        for (JsonElement e : r.bodyArray()) {
            JsonObject p = e.getAsJsonObject();
            double money = round(Store.d(p, "money"));
            double discount = round(Store.d(p, "discount"));
            if (money == 0 && discount == 0) {
                continue;
            }
            JsonObject part = db.get(WHOLESALE, Store.l(p, "wholesaleId"), r.stallsId);
            JsonObject account = db.get(UserInfoModule.ACCOUNT, Store.l(p, "capitalAccountId"), r.stallsId);
            if (part == null || !counts(db, part) || account == null || money < 0 || discount < 0) {
                return fail(211, "单据、金额或账户有误");
            }
            long partId = Store.l(part, "id");
            double total = round((asked.containsKey(partId) ? asked.get(partId) : 0) + money + discount);
            if (total > book.partArrears(part)) {
                return fail(211, "收款金额大于欠款");
            }
            asked.put(partId, total);
            rows.add(paymentRow(part, money, discount, account));
        }
        addPayments(s, r, rows, "");
        return ok(null);
    }

    private static JsonObject paymentRow(JsonObject part, double money, double discount, JsonObject account) {
        JsonObject row = new JsonObject();
        row.addProperty("stallsCustomerId", Store.l(part, "stallsCustomerId"));
        row.addProperty("stallsOwnerId", Store.l(part, "stallsOwnerId"));
        row.addProperty("money", money);
        row.addProperty("discount", discount);
        row.addProperty("capitalAccountId", Store.l(account, "id"));
        row.addProperty("wholesaleId", Store.l(part, "id"));
        row.addProperty("stockWholesaleId", Store.l(part, "stockWholesaleId"));
        String number = Store.s(part, "stockWholesaleDocumentNumber");
        row.addProperty("wholesaleDocumentNumber", number != null ? number : Store.s(part, "documentNumber"));
        row.addProperty("partTime", Store.s(part, "time"));
        return row;
    }

    /**
     * Keeps the rows as one collection (one document number "SK" + business day + index), each with
     * time, operator, names, and the customer's money after it.
     */
    private static void addPayments(MarketServer s, Req r, List<JsonObject> rows, String remarks) {
        if (rows.isEmpty()) {
            return;
        }
        Store db = s.store();
        int settleTime = Store.i(r.stalls, "settleTime");
        String now = Store.now();
        String day = day(now, settleTime);
        List<String> numbers = new ArrayList<String>();
        for (JsonObject p : db.of(CUSTOMER_PAYMENT, r.stallsId)) {
            String n = Store.s(p, "documentNumber");
            if (n != null && day.equals(day(Store.s(p, "time"), settleTime)) && !numbers.contains(n)) {
                numbers.add(n);
            }
        }
        int index = numbers.size() + 1;
        String number;
        do {
            number = "SK" + day.replace("-", "") + String.format("%03d", index);
            index++;
        } while (numbers.contains(number));
        List<JsonObject> added = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            JsonObject p = new JsonObject();
            p.addProperty("stallsId", r.stallsId);
            p.addProperty("time", now);
            p.addProperty("documentNumber", number);
            p.addProperty("documentIndex", index - 1);
            p.addProperty("cashierId", r.bossId);
            p.addProperty("cashierName", Store.s(r.boss, "nickName"));
            p.addProperty("remarks", remarks == null ? "" : remarks);
            String partTime = Store.s(row, "partTime");
            row.remove("partTime");
            if (!row.has("beforeNowType")) {
                p.addProperty("beforeNowType", partTime != null && day.equals(day(partTime, settleTime)) ? 0 : 1);
            }
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
            JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(p, "stallsCustomerId"));
            if (customer != null) {
                p.addProperty("stallsCustomerName", Store.s(customer, "nickName"));
                p.addProperty("serialNum", Store.i(customer, "serialNum"));
            }
            JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(p, "stallsOwnerId"));
            p.addProperty("stallsOwnerName", owner != null ? Store.s(owner, "nickName") : "");
            JsonObject account = db.get(UserInfoModule.ACCOUNT, Store.l(p, "capitalAccountId"));
            p.addProperty("capitalAccountName", account != null ? Store.s(account, "name") : "");
            added.add(db.add(CUSTOMER_PAYMENT, p));
        }
        for (JsonObject p : added) {
            JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(p, "stallsCustomerId"));
            p.addProperty("stallsCustomerMoney", customer == null ? 0
                    : Store.d(UserInfoModule.customerView(s, customer), "money"));
        }
    }

    /** The payment with the current names of its customer, owner and account. */
    public static JsonObject paymentView(Store db, JsonObject p) {
        JsonObject v = withAccountName(db, p, "capitalAccountId", "capitalAccountName");
        JsonObject customer = db.get(UserInfoModule.CUSTOMER, Store.l(p, "stallsCustomerId"));
        if (customer != null) {
            v.addProperty("stallsCustomerName", Store.s(customer, "nickName"));
        }
        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(p, "stallsOwnerId"));
        if (owner != null) {
            v.addProperty("stallsOwnerName", Store.s(owner, "nickName"));
        }
        return v;
    }

    // ---- 计算金额 ----

    private static void sums(final MarketServer s, final Store db) {
        s.addSum("account.in", (stallsId, id) -> db.total(CUSTOMER_PAYMENT, stallsId, "capitalAccountId", id, "money")
                + db.total(OTHER_RECEIVABLES, stallsId, "capitalAccountId", id, "money")
                + db.total(BORROW_MONEY, stallsId, "capitalAccountId", id, "money"));
        s.addSum("account.out", (stallsId, id) -> db.total(BORROW_REPAYMENT, stallsId, "capitalAccountId", id, "money"));
        s.addSum("account.uses", (stallsId, id) -> db.count(CUSTOMER_PAYMENT, stallsId, "capitalAccountId", id)
                + db.count(OTHER_RECEIVABLES, stallsId, "capitalAccountId", id)
                + db.count(BORROW_MONEY, stallsId, "capitalAccountId", id)
                + db.count(BORROW_REPAYMENT, stallsId, "capitalAccountId", id));

        s.addSum("customer.money", (stallsId, id) -> -db.total(CUSTOMER_PAYMENT, stallsId, "stallsCustomerId", id, "money")
                - db.total(CUSTOMER_PAYMENT, stallsId, "stallsCustomerId", id, "discount"));
        s.addSum("customer.uses", (stallsId, id) -> db.count(CUSTOMER_PAYMENT, stallsId, "stallsCustomerId", id));
        s.addSum("owner.arrears", (stallsId, id) -> -db.total(CUSTOMER_PAYMENT, stallsId, "stallsOwnerId", id, "money")
                - db.total(CUSTOMER_PAYMENT, stallsId, "stallsOwnerId", id, "discount"));
        s.addSum("owner.uses", (stallsId, id) -> db.count(CUSTOMER_PAYMENT, stallsId, "stallsOwnerId", id));

        s.addSum("wholesale.collected", (stallsId, id) -> {
            JsonObject part = db.get(WHOLESALE, id, stallsId);
            return part == null ? 0 : book(s, stallsId).collected(part);
        });
        s.addSum("stockWholesale.collected", (stallsId, id) -> {
            Book book = book(s, stallsId);
            double total = 0;
            for (JsonObject part : parts(db, id)) {
                total += book.collected(part);
            }
            return total;
        });
    }

    // ---- 批发单和它按货主的部分 (批发模块的表) ----

    /** The stall's confirmed wholesale documents. */
    public static List<JsonObject> documents(Store db, final long stallsId) {
        return db.where(STOCK_WHOLESALE, d -> Store.l(d, "stallsId") == stallsId && Store.i(d, "state") == CONFIRMED);
    }

    /** The owners' parts of a document. */
    public static List<JsonObject> parts(Store db, long stockWholesaleId) {
        return db.where(WHOLESALE, "stockWholesaleId", stockWholesaleId);
    }

    /** The parts of the stall's confirmed documents. */
    public static List<JsonObject> allParts(Store db, long stallsId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject doc : documents(db, stallsId)) {
            list.addAll(parts(db, Store.l(doc, "id")));
        }
        return list;
    }

    /** True when the part belongs to a confirmed document. */
    private static boolean counts(Store db, JsonObject part) {
        JsonObject doc = db.get(STOCK_WHOLESALE, Store.l(part, "stockWholesaleId"));
        return doc != null && Store.i(doc, "state") == CONFIRMED;
    }

    /** What was not paid when the part was sold. */
    public static double due(JsonObject part) {
        return round(Store.d(part, "money") - Store.d(part, "paymentMoney") - Store.d(part, "discountMoney"));
    }

    private static JsonObject document(Store db, Req r, long id) {
        JsonObject doc = db.get(STOCK_WHOLESALE, id, r.stallsId);
        if (doc == null || Store.i(doc, "state") != CONFIRMED) {
            throw new Req.BadData("单据不存在");
        }
        return doc;
    }

    /** The part as Wholesale (wholesale module) with its arrears from the book. */
    public static JsonObject partView(MarketServer s, Book book, JsonObject part) {
        JsonObject v = WholesaleModule.partView(s, part);
        double discount = book.discount(part);
        v.addProperty("paymentMoney", round(Store.d(part, "paymentMoney") + book.collected(part) - discount));
        v.addProperty("discountMoney", round(Store.d(part, "discountMoney") + discount));
        v.addProperty("arrears", book.partArrears(part));
        return v;
    }

    /** The document as StockWholesale (wholesale module) with its arrears from the book. */
    public static JsonObject documentView(MarketServer s, Book book, JsonObject doc) {
        JsonObject v = WholesaleModule.documentView(s, doc);
        double collected = 0;
        double discount = 0;
        for (JsonObject part : parts(s.store(), Store.l(doc, "id"))) {
            collected += book.collected(part);
            discount += book.discount(part);
        }
        v.addProperty("paymentMoney", round(Store.d(doc, "paymentMoney") + collected - discount));
        v.addProperty("discountMoney", round(Store.d(doc, "discountMoney") + discount));
        v.addProperty("arrears", book.arrears(s.store(), doc));
        return v;
    }

    /** Vegetables the stall's customers brought back (train module). */
    public static List<JsonObject> backs(Store db, long stallsId) {
        return db.of(BACK_VEGETABLES, stallsId);
    }

    // ---- 应收账 ----

    /** The stall's receivables: what was collected against each part, what each customer owes each owner. */
    public static final class Book {
        private final Map<Long, Double> collected = new HashMap<Long, Double>();
        private final Map<Long, Double> discount = new HashMap<Long, Double>();
        private final Map<String, Double> owed = new HashMap<String, Double>();

        /** Collected against the part after the sale. */
        public double collected(JsonObject part) {
            Double c = collected.get(Store.l(part, "id"));
            return c == null ? 0 : round(c);
        }

        /** The discounts of the payments made against the part itself. */
        public double discount(JsonObject part) {
            Double d = discount.get(Store.l(part, "id"));
            return d == null ? 0 : round(d);
        }

        public double partArrears(JsonObject part) {
            return round(due(part) - collected(part));
        }

        /** The document's arrears: its parts' arrears. */
        public double arrears(Store db, JsonObject doc) {
            double total = 0;
            for (JsonObject part : parts(db, Store.l(doc, "id"))) {
                total += partArrears(part);
            }
            return round(total);
        }

        /** What the customer owes on the owner's goods. */
        public double owed(long customerId, long ownerId) {
            Double o = owed.get(customerId + "/" + ownerId);
            return o == null ? 0 : round(o);
        }
    }

    public static Book book(MarketServer s, long stallsId) {
        Store db = s.store();
        Book book = new Book();
        // 每个客户在每个货主名下: 期初欠款, 按时间排的各部分, 未指定单据的收款和退菜
        Map<String, Double> start = new HashMap<String, Double>();
        Map<String, List<JsonObject>> parts = new LinkedHashMap<String, List<JsonObject>>();
        Map<String, Double> pool = new HashMap<String, Double>();
        for (JsonObject a : db.of(UserInfoModule.CUSTOMER_ARREARS, stallsId)) {
            add(start, key(a), Store.d(a, "startMoney"));
            add(book.owed, key(a), Store.d(a, "startMoney"));
        }
        for (JsonObject part : allParts(db, stallsId)) {
            String k = key(part);
            if (!parts.containsKey(k)) {
                parts.put(k, new ArrayList<JsonObject>());
            }
            parts.get(k).add(part);
            add(book.owed, k, due(part));
        }
        for (JsonObject p : db.of(CUSTOMER_PAYMENT, stallsId)) {
            double paid = Store.d(p, "money") + Store.d(p, "discount");
            add(book.owed, key(p), -paid);
            if (Store.l(p, "wholesaleId") > 0) {
                add(book.collected, Store.l(p, "wholesaleId"), paid);
                add(book.discount, Store.l(p, "wholesaleId"), Store.d(p, "discount"));
            } else {
                add(pool, key(p), paid);
            }
        }
        for (JsonObject b : backs(db, stallsId)) {
            add(book.owed, key(b), -Store.d(b, "money"));
            add(pool, key(b), Store.d(b, "money"));
        }
        for (Map.Entry<String, List<JsonObject>> e : parts.entrySet()) {
            double left = (pool.containsKey(e.getKey()) ? pool.get(e.getKey()) : 0)
                    - (start.containsKey(e.getKey()) ? start.get(e.getKey()) : 0);
            List<JsonObject> list = oldestFirst(e.getValue());
            for (JsonObject part : list) {
                if (left <= 0) {
                    break;
                }
                double open = round(due(part) - book.collected(part));
                if (open > 0) {
                    double take = Math.min(open, left);
                    add(book.collected, Store.l(part, "id"), take);
                    left -= take;
                }
            }
        }
        return book;
    }

    private static String key(JsonObject o) {
        return Store.l(o, "stallsCustomerId") + "/" + Store.l(o, "stallsOwnerId");
    }

    private static <K> void add(Map<K, Double> map, K key, double v) {
        map.put(key, (map.containsKey(key) ? map.get(key) : 0) + v);
    }
}
