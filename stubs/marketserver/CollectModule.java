// Stand-in for the market server's "collect" module: summaries made from the records the other
// modules keep: capital account details and day statements, customer, owner and supplier money
// bases and account details, the day settlement, sales per owner and per vegetable, income
// summaries and money infos, the customer arrears statements and the purchase and self-sale
// statistics. It keeps no table of its own. Every path needs a login.
//
// Read: the receivables module's tables and its arrears book (ReceivablesModule), the expend
// module's tables (ExpendModule), the train module's trains, train vegetables, purchase orders and
// vegetables brought back (TrainModule.trainView for a train's amounts), the wholesale module's
// confirmed documents and their parts; sums owner.payment and supplier.payment (expend module).
//
// Capital account movements (CapitalAccountDayInfo.type): 0 customer payment, 1 other receivable,
// 2 money borrowed, 3 loan repayment received, 5 other payment, 6 owner expense, 7 owner payment,
// 8 supplier payment, 9 money lent, 10 funds transfer, 11 repayment of borrowed money. Day totals
// per account for collect/findAccountMoneyInfo (AccountMoneyInfo.type, below 3 = in): 0 customer
// payments, 1 other receivables, 2 borrowed, loan repayments and transfers in, 3 other payments and
// owner expenses, 4 owner and supplier payments, 5 lent, repayments of borrowed money and transfers out.
// Dates are business days: a day starts at the stall's settle time (see Store.bound).
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static marketserver.MarketServer.ok;
import static marketserver.MarketServer.round;
import static marketserver.Store.day;
import static marketserver.Store.inRange;
import static marketserver.Store.oldestFirst;
import static marketserver.Store.within;
import static marketserver.UserInfoModule.customer;
import static marketserver.UserInfoModule.owner;

public class CollectModule {

    public static void register(final MarketServer s) {
        final Store db = s.store();
        accounts(s, db);
        people(s, db);
        settlement(s, db);
        income(s, db);
    }

    // ---- 资金账户流水 ----

    /** One movement of money on a capital account. */
    public static final class Movement {
        public final long accountId;
        public final String time;
        public final int type;
        public final String label;
        public final double in;
        public final double out;

        Movement(long accountId, String time, int type, String label, double in, double out) {
            this.accountId = accountId;
            this.time = time;
            this.type = type;
            this.label = label == null ? "" : label;
            this.in = in;
            this.out = out;
        }
    }

    /** Every movement of the stall's accounts, from the records of the receivables and expend modules. */
    public static List<Movement> movements(MarketServer s, long stallsId) {
        Store db = s.store();
        List<Movement> list = new ArrayList<Movement>();
        for (JsonObject p : db.of(ReceivablesModule.CUSTOMER_PAYMENT, stallsId)) {
            list.add(in(p, 0, name(db, UserInfoModule.CUSTOMER, p, "stallsCustomerId", "stallsCustomerName")));
        }
        for (JsonObject o : db.of(ReceivablesModule.OTHER_RECEIVABLES, stallsId)) {
            list.add(in(o, 1, Store.s(o, "typeName")));
        }
        for (JsonObject b : db.of(ReceivablesModule.BORROW_MONEY, stallsId)) {
            list.add(in(b, 2, Store.s(b, "borrowName")));
        }
        for (JsonObject p : db.of(ExpendModule.LEND_REPAYMENT, stallsId)) {
            list.add(in(p, 3, Store.s(p, "lendName")));
        }
        for (JsonObject p : db.of(ExpendModule.OTHER_PAYMENT, stallsId)) {
            list.add(out(p, 5, Store.s(p, "typeName")));
        }
        for (JsonObject e : db.of(ExpendModule.OWNER_EXPEND, stallsId)) {
            list.add(out(e, 6, name(db, UserInfoModule.OWNER, e, "stallsOwnerId", "stallsOwnerName")));
        }
        for (JsonObject p : db.of(ExpendModule.OWNER_PAYMENT, stallsId)) {
            list.add(out(p, 7, name(db, UserInfoModule.OWNER, p, "stallsOwnerId", "stallsOwnerName")));
        }
        for (JsonObject p : db.of(ExpendModule.SUPPLIER_PAYMENT, stallsId)) {
            list.add(out(p, 8, name(db, UserInfoModule.SUPPLIER, p, "supplierId", "supplierName")));
        }
        for (JsonObject l : db.of(ExpendModule.LEND_MONEY, stallsId)) {
            list.add(out(l, 9, Store.s(l, "lendName")));
        }
        for (JsonObject t : db.of(ExpendModule.FUNDS_TRANSFER, stallsId)) {
            double money = Store.d(t, "money");
            list.add(new Movement(Store.l(t, "capitalOutAccountId"), Store.s(t, "time"), 10, "", 0, money));
            list.add(new Movement(Store.l(t, "capitalInAccountId"), Store.s(t, "time"), 10, "", money, 0));
        }
        for (JsonObject p : db.of(ReceivablesModule.BORROW_REPAYMENT, stallsId)) {
            list.add(out(p, 11, Store.s(p, "borrowName")));
        }
        Collections.sort(list, (a, b) -> String.valueOf(a.time).compareTo(String.valueOf(b.time)));
        return list;
    }

    private static Movement in(JsonObject o, int type, String label) {
        return new Movement(Store.l(o, "capitalAccountId"), Store.s(o, "time"), type, label, Store.d(o, "money"), 0);
    }

    private static Movement out(JsonObject o, int type, String label) {
        return new Movement(Store.l(o, "capitalAccountId"), Store.s(o, "time"), type, label, 0, Store.d(o, "money"));
    }

    /** The current name of the record's customer, owner or supplier (the stored copy when it is gone). */
    private static String name(Store db, String table, JsonObject o, String idField, String nameField) {
        JsonObject who = db.get(table, Store.l(o, idField));
        return who != null ? Store.s(who, "nickName") : Store.s(o, nameField);
    }

    private static void accounts(final MarketServer s, final Store db) {
        // 账户按营业日的收支 (新的在前), 和账户本身 (余额)
        s.on("collect/capitalAccountDetailed", r -> {
            JsonObject account = UserInfoModule.account(db, r, "capitalAccountId");
            JsonObject view = UserInfoModule.accountView(s, account);
            int settleTime = Store.i(r.stalls, "settleTime");
            Map<String, double[]> days = new LinkedHashMap<String, double[]>();
            List<String> order = new ArrayList<String>();
            for (Movement m : movements(s, r.stallsId)) {
                if (m.accountId == Store.l(account, "id")) {
                    String d = day(m.time, settleTime);
                    if (!days.containsKey(d)) {
                        days.put(d, new double[2]);
                        order.add(d);
                    }
                    days.get(d)[0] += m.in;
                    days.get(d)[1] += m.out;
                }
            }
            Collections.sort(order, Collections.<String>reverseOrder());
            double balance = Store.d(view, "money");
            JsonArray rows = new JsonArray();
            for (String d : order) {
                double[] io = days.get(d);
                JsonObject row = new JsonObject();
                row.addProperty("time", d);
                row.addProperty("inMoney", round(io[0]));
                row.addProperty("outMoney", round(io[1]));
                row.addProperty("money", round(balance));
                balance = balance - io[0] + io[1];
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("capitalAccount", view);
            data.add("capitalAccountDetaileds", rows);
            return ok(data);
        });
        // 账户一个营业日的收支明细: capitalAccountId, time (日期)
        s.on("collect/capitalAccountDayInfo", r -> {
            JsonObject account = UserInfoModule.account(db, r, "capitalAccountId");
            String[] range = r.dayRange("time");
            JsonArray data = new JsonArray();
            for (Movement m : movements(s, r.stallsId)) {
                if (m.accountId == Store.l(account, "id") && within(m.time, range)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("type", m.type);
                    row.addProperty("label", m.label);
                    row.addProperty("inMoney", round(m.in));
                    row.addProperty("outMoney", round(m.out));
                    data.add(row);
                }
            }
            return ok(data);
        });
        // 每个账户一个营业日的收支分类合计: time (日期)
        s.on("collect/findAccountMoneyInfo", r -> {
            String[] range = r.dayRange("time");
            List<Movement> moves = movements(s, r.stallsId);
            JsonArray data = new JsonArray();
            for (JsonObject a : db.of(UserInfoModule.ACCOUNT, r.stallsId)) {
                double[] totals = new double[6];
                for (Movement m : moves) {
                    if (m.accountId == Store.l(a, "id") && within(m.time, range)) {
                        int k = infoType(m);
                        totals[k] += m.in > 0 ? m.in : m.out;
                    }
                }
                JsonArray infos = new JsonArray();
                for (int k = 0; k < totals.length; k++) {
                    if (round(totals[k]) != 0) {
                        JsonObject info = new JsonObject();
                        info.addProperty("type", k);
                        info.addProperty("money", round(totals[k]));
                        infos.add(info);
                    }
                }
                JsonObject v = UserInfoModule.accountView(s, a);
                v.add("accountMoneyInfos", infos);
                data.add(v);
            }
            return ok(data);
        });
    }

    /** AccountMoneyInfo.type of a movement (see the head of this file). */
    private static int infoType(Movement m) {
        switch (m.type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
            case 3:
                return 2;
            case 5:
            case 6:
                return 3;
            case 7:
            case 8:
                return 4;
            case 10:
                return m.in > 0 ? 2 : 5;
            default:
                return 5;
        }
    }

    // ---- 客户, 货主, 供应商的往来 ----

    private static void people(final MarketServer s, final Store db) {
        // 客户往来合计: 期初, 批发, 收款, 折让, 退菜 (应收 = 期初 + 批发 - 收款 - 折让 - 退菜)
        s.on("collect/customerMoneyBase", r -> {
            long id = Store.l(customer(db, r, "stallsCustomerId"), "id");
            double wholesale = 0;
            double payment = 0;
            double discount = 0;
            for (JsonObject doc : ReceivablesModule.documents(db, r.stallsId)) {
                if (Store.l(doc, "stallsCustomerId") == id) {
                    wholesale += Store.d(doc, "money");
                    payment += Store.d(doc, "paymentMoney");
                    discount += Store.d(doc, "discountMoney");
                }
            }
            for (JsonObject p : db.where(ReceivablesModule.CUSTOMER_PAYMENT, "stallsCustomerId", id)) {
                payment += Store.d(p, "money");
                discount += Store.d(p, "discount");
            }
            double back = 0;
            for (JsonObject b : db.where(TrainModule.BACK_VEGETABLES, "stallsCustomerId", id)) {
                back += Store.d(b, "money");
            }
            JsonObject data = new JsonObject();
            data.addProperty("startMoney", UserInfoModule.customerStartMoney(db, id));
            data.addProperty("wholesaleMoney", round(wholesale));
            data.addProperty("receivablesMoney", round(payment));
            data.addProperty("discountMoney", round(discount));
            data.addProperty("backVegetablesMoney", round(back));
            return ok(data);
        });
        // 货主往来合计: 期初, 车次货款 (已完成车次的应付), 已付款
        s.on("collect/ownerMoneyBase", r -> {
            JsonObject owner = owner(db, r, "stallsOwnerId");
            double start = Store.d(owner, "startMoney");
            double payment = s.sum("owner.payment", r.stallsId, Store.l(owner, "id"));
            double money = Store.d(UserInfoModule.ownerView(s, owner), "money");
            JsonObject data = new JsonObject();
            data.addProperty("startMoney", start);
            data.addProperty("trainMoney", round(money - start + payment));
            data.addProperty("paymentMoney", payment);
            return ok(data);
        });
        // 自营货主: 已完成车次的应付合计
        s.on("collect/ownerTrainMoneyBase", r -> {
            JsonObject owner = owner(db, r, "stallsOwnerId");
            TrainModule.Stock st = TrainModule.stock(s, r);
            double total = 0;
            for (JsonObject t : trains(db, r.stallsId)) {
                if (Store.l(t, "stallsOwnerId") == Store.l(owner, "id") && Store.i(t, "state") == TrainModule.FINISHED) {
                    total += Store.d(TrainModule.trainView(s, t, st), "shouldPayment");
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("trainMoney", round(total));
            return ok(data);
        });
        // 供应商往来合计: 期初, 采购, 已付款
        s.on("collect/supplierMoneyBase", r -> {
            JsonObject supplier = UserInfoModule.supplier(db, r, "supplierId");
            double start = Store.d(supplier, "startMoney");
            double payment = s.sum("supplier.payment", r.stallsId, Store.l(supplier, "id"));
            double money = Store.d(UserInfoModule.supplierView(s, supplier), "money");
            JsonObject data = new JsonObject();
            data.addProperty("startMoney", start);
            data.addProperty("purchaseMoney", round(money - start + payment));
            data.addProperty("paymentMoney", payment);
            return ok(data);
        });
        // 货主名下各客户的欠款 (不为 0 的): StallsCustomer, money = 欠这个货主的
        s.on("collect/ownerArrearsInfo", r -> {
            long ownerId = Store.l(owner(db, r, "stallsOwnerId"), "id");
            ReceivablesModule.Book book = ReceivablesModule.book(s, r.stallsId);
            JsonArray data = new JsonArray();
            for (JsonObject c : db.of(UserInfoModule.CUSTOMER, r.stallsId)) {
                double owed = book.owed(Store.l(c, "id"), ownerId);
                if (owed != 0) {
                    JsonObject v = UserInfoModule.customerView(s, c);
                    v.addProperty("money", owed);
                    data.add(v);
                }
            }
            return ok(data);
        });
        // 货主对账: stallsOwnerId, startTime, endTime; 明细 type 0 车次 (完成时的应付), 1 付款, 旧的在前
        s.on("collect/ownerAccountDetails", r -> {
            JsonObject owner = owner(db, r, "stallsOwnerId");
            long ownerId = Store.l(owner, "id");
            String[] range = r.range("startTime", "endTime");
            List<JsonObject> items = new ArrayList<JsonObject>();
            TrainModule.Stock st = TrainModule.stock(s, r);
            for (JsonObject t : trains(db, r.stallsId)) {
                if (Store.l(t, "stallsOwnerId") == ownerId && Store.i(t, "state") == TrainModule.FINISHED
                        && Store.i(t, "selfSupport") == 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.l(t, "id"));
                    item.addProperty("type", 0);
                    item.addProperty("trainNum", Store.s(t, "trainNum"));
                    item.addProperty("money", Store.d(TrainModule.trainView(s, t, st), "shouldPayment"));
                    item.addProperty("time", Store.s(t, "finishTime"));
                    items.add(item);
                }
            }
            for (JsonObject p : db.where(ExpendModule.OWNER_PAYMENT, "stallsOwnerId", ownerId)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", Store.l(p, "id"));
                item.addProperty("type", 1);
                item.addProperty("trainNum", "");
                item.addProperty("money", Store.d(p, "money"));
                item.addProperty("time", Store.s(p, "time"));
                items.add(item);
            }
            double balance = Store.d(owner, "startMoney");
            double trainMoney = 0;
            double paymentMoney = 0;
            JsonArray details = new JsonArray();
            List<JsonObject> inRange = new ArrayList<JsonObject>();
            for (JsonObject item : oldestFirst(items)) {
                double signed = Store.i(item, "type") == 0 ? Store.d(item, "money") : -Store.d(item, "money");
                if (range[0] != null && Store.s(item, "time").compareTo(range[0]) < 0) {
                    balance += signed;
                } else if (inRange(item, range)) {
                    inRange.add(item);
                }
            }
            double startMoney = round(balance);
            for (JsonObject item : inRange) {
                if (Store.i(item, "type") == 0) {
                    trainMoney += Store.d(item, "money");
                    balance += Store.d(item, "money");
                } else {
                    paymentMoney += Store.d(item, "money");
                    balance -= Store.d(item, "money");
                }
                item.addProperty("arrears", round(balance));
                details.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("startMoney", startMoney);
            data.addProperty("trainMoney", round(trainMoney));
            data.addProperty("paymentMoney", round(paymentMoney));
            data.add("ownerAccountDetails", details);
            return ok(data);
        });
        // 客户对账单: id (客户), startTime, endTime
        s.on("collect/printArrears", r -> ok(customerCollates(s, r)));
        s.on("collect/printArrearsTwo", r -> ok(customerCollates(s, r)));
    }

    /**
     * {startMoney: the customer's arrears before the range, customerCollates: per business day in the
     * range, oldest first, the day's wholesale parts and their vegetables, car money, sales, payments,
     * discounts, vegetables brought back, and the arrears after the day}.
     */
    private static JsonObject customerCollates(MarketServer s, Req r) {
        Store db = s.store();
        long id = Store.l(customer(db, r, "id"), "id");
        int settleTime = Store.i(r.stalls, "settleTime");
        String[] range = r.range("startTime", "endTime");
        ReceivablesModule.Book book = ReceivablesModule.book(s, r.stallsId);
        double start = UserInfoModule.customerStartMoney(db, id);
        Map<String, JsonObject> days = new LinkedHashMap<String, JsonObject>();
        Map<String, Map<String, JsonObject>> vegetables = new LinkedHashMap<String, Map<String, JsonObject>>();
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (JsonObject doc : ReceivablesModule.documents(db, r.stallsId)) {
            if (Store.l(doc, "stallsCustomerId") == id) {
                events.add(doc);
            }
        }
        events.addAll(db.where(ReceivablesModule.CUSTOMER_PAYMENT, p -> Store.l(p, "stallsId") == r.stallsId
                && Store.l(p, "stallsCustomerId") == id));
        events.addAll(db.where(TrainModule.BACK_VEGETABLES, b -> Store.l(b, "stallsId") == r.stallsId
                && Store.l(b, "stallsCustomerId") == id));
        for (JsonObject e : oldestFirst(events)) {
            boolean isDoc = e.has("wholesaleVegetables");
            boolean isPayment = e.has("documentNumber") && e.has("beforeNowType");
            double change = isDoc ? Store.d(e, "money") - Store.d(e, "paymentMoney") - Store.d(e, "discountMoney")
                    : isPayment ? -(Store.d(e, "money") + Store.d(e, "discount")) : -Store.d(e, "money");
            if (range[0] != null && Store.s(e, "time").compareTo(range[0]) < 0) {
                start += change;
                continue;
            }
            if (!inRange(e, range)) {
                continue;
            }
            String d = day(Store.s(e, "time"), settleTime);
            JsonObject c = days.get(d);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("time", d);
                c.add("wholesales", new JsonArray());
                for (String f : new String[] {"carMoney", "wholesaleMoney", "paymentMoney", "discountMoney", "backMoney"}) {
                    c.addProperty(f, 0d);
                }
                days.put(d, c);
                vegetables.put(d, new LinkedHashMap<String, JsonObject>());
            }
            if (isDoc) {
                for (JsonObject part : ReceivablesModule.parts(db, Store.l(e, "id"))) {
                    c.getAsJsonArray("wholesales").add(ReceivablesModule.partView(s, book, part));
                }
                plus(c, "carMoney", Store.d(e, "carMoney"));
                plus(c, "wholesaleMoney", Store.d(e, "money"));
                plus(c, "paymentMoney", Store.d(e, "paymentMoney"));
                plus(c, "discountMoney", Store.d(e, "discountMoney"));
                for (JsonElement el : TrainModule.array(e, "wholesaleVegetables")) {
                    JsonObject w = el.getAsJsonObject();
                    int mode = Store.i(w, "mode");
                    String key = Store.s(w, "vegetablesName") + "/" + Store.s(w, "vegetablesUnit") + "/" + mode + "/"
                            + Store.d(w, "unitPrice") + "/" + Store.d(w, "numPrice");
                    JsonObject v = vegetables.get(d).get(key);
                    if (v == null) {
                        v = new JsonObject();
                        v.addProperty("name", Store.s(w, "vegetablesName"));
                        v.addProperty("mode", mode);
                        v.addProperty("unitPrice", Store.d(w, "unitPrice"));
                        v.addProperty("numPrice", Store.d(w, "numPrice"));
                        v.addProperty("vegetablesUnit", Store.s(w, "vegetablesUnit"));
                        v.addProperty("number", 0);
                        for (String f : new String[] {"weight", "goodMoney", "otherMoney"}) {
                            v.addProperty(f, 0d);
                        }
                        vegetables.get(d).put(key, v);
                    }
                    v.addProperty("number", Store.i(v, "number") + Store.i(w, "number"));
                    plus(v, "weight", Store.d(w, "netWeight"));
                    plus(v, "goodMoney", Store.d(w, "money"));
                    plus(v, "otherMoney", Store.d(w, "weighMoney") + Store.d(w, "stallsPackageMoney") + Store.d(w, "ownerPackageMoney"));
                }
            } else if (isPayment) {
                plus(c, "paymentMoney", Store.d(e, "money"));
                plus(c, "discountMoney", Store.d(e, "discount"));
            } else {
                plus(c, "backMoney", Store.d(e, "money"));
            }
        }
        double balance = start;
        JsonArray collates = new JsonArray();
        for (Map.Entry<String, JsonObject> e : days.entrySet()) {
            JsonObject c = e.getValue();
            balance += Store.d(c, "wholesaleMoney") - Store.d(c, "paymentMoney") - Store.d(c, "discountMoney") - Store.d(c, "backMoney");
            c.addProperty("arrears", round(balance));
            JsonArray list = new JsonArray();
            for (JsonObject v : vegetables.get(e.getKey()).values()) {
                list.add(v);
            }
            c.add("vegetables", list);
            collates.add(c);
        }
        JsonObject data = new JsonObject();
        data.addProperty("startMoney", round(start));
        data.add("customerCollates", collates);
        return data;
    }

    private static void plus(JsonObject o, String field, double v) {
        o.addProperty(field, round(Store.d(o, field) + v));
    }

    // ---- 日结和销售统计 ----

    private static void settlement(final MarketServer s, final Store db) {
        // 日结: time (日期)
        s.on("collect/settle", r -> settle(s, r));
        // 货主销售统计: 期间完成的车次 (stallsOwnerId -1 全部) 和合计
        s.on("collect/stallsSettlement", r -> {
            long ownerId = r.has("stallsOwnerId") ? r.lng("stallsOwnerId") : -1;
            String[] range = r.range("startTime", "endTime");
            TrainModule.Stock st = TrainModule.stock(s, r);
            JsonArray trains = new JsonArray();
            JsonObject collect = new JsonObject();
            String[] sums = {"sellWeight", "totalAmount", "rebate", "agentCost", "freightMoney", "backMoney",
                    "otherExpendMoney", "shouldPayment", "weighMoney", "stallsPackageMoney", "ownerPackageMoney",
                    "carMoney", "selfMoney", "processMoney"};
            int sellNumber = 0;
            for (String f : sums) {
                collect.addProperty(f, 0d);
            }
            for (JsonObject t : Store.newestFirst(trains(db, r.stallsId), "time")) {
                if (Store.i(t, "state") == TrainModule.FINISHED && (ownerId < 0 || Store.l(t, "stallsOwnerId") == ownerId)
                        && within(Store.s(t, "finishTime"), range)) {
                    JsonObject v = TrainModule.trainView(s, t, st);
                    trains.add(v);
                    sellNumber += Store.i(v, "sellNumber");
                    for (String f : sums) {
                        plus(collect, f, Store.d(v, f));
                    }
                }
            }
            collect.addProperty("sellNumber", sellNumber);
            JsonObject data = new JsonObject();
            data.add("trains", trains);
            data.add("trainCollect", collect);
            return ok(data);
        });
        // 品种销售统计: 期间已确认批发单的果蔬按品种和货主合计 (stallsOwnerId -1 全部)
        s.on("collect/settleVegetables", r -> {
            long ownerId = r.has("stallsOwnerId") ? r.lng("stallsOwnerId") : -1;
            String[] range = r.range("startTime", "endTime");
            Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
            for (JsonObject doc : oldestFirst(ReceivablesModule.documents(db, r.stallsId))) {
                if (!inRange(doc, range)) {
                    continue;
                }
                for (JsonElement e : TrainModule.array(doc, "wholesaleVegetables")) {
                    JsonObject w = e.getAsJsonObject();
                    if (ownerId >= 0 && Store.l(w, "stallsOwnerId") != ownerId) {
                        continue;
                    }
                    String key = Store.l(w, "vegetablesId") + "/" + Store.s(w, "vegetablesName") + "/" + Store.l(w, "stallsOwnerId");
                    JsonObject v = rows.get(key);
                    if (v == null) {
                        v = new JsonObject();
                        v.addProperty("stallsId", r.stallsId);
                        v.addProperty("vegetablesId", Store.l(w, "vegetablesId"));
                        v.addProperty("vegetablesName", Store.s(w, "vegetablesName"));
                        v.addProperty("vegetablesUnit", Store.s(w, "vegetablesUnit"));
                        v.addProperty("stallsOwnerId", Store.l(w, "stallsOwnerId"));
                        JsonObject owner = db.get(UserInfoModule.OWNER, Store.l(w, "stallsOwnerId"));
                        v.addProperty("stallsOwnerName", owner == null ? "" : Store.s(owner, "nickName"));
                        v.addProperty("number", 0);
                        for (String f : new String[] {"netWeight", "money", "stallsPackageMoney", "ownerPackageMoney", "weighMoney"}) {
                            v.addProperty(f, 0d);
                        }
                        rows.put(key, v);
                    }
                    v.addProperty("number", Store.i(v, "number") + Store.i(w, "number"));
                    for (String f : new String[] {"netWeight", "money", "stallsPackageMoney", "ownerPackageMoney", "weighMoney"}) {
                        plus(v, f, Store.d(w, f));
                    }
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject v : rows.values()) {
                data.add(v);
            }
            return ok(data);
        });
    }

    /**
     * The day settlement of a business day: per owner (Settle) sales, collected for that day's sales
     * (now) and for earlier ones (before), discounts, vegetables brought back and the arrears at the
     * end of the day; what each account took from customers that day; the day's payments, loans,
     * repayments, transfers and other receivables; beforeBalance = the stall's start balance + what
     * the stall's accounts took from customers before the day - the payments before the day (the
     * same items the day's balance is made of).
     */
    private static Object settle(MarketServer s, Req r) {
        Store db = s.store();
        long stallsId = r.stallsId;
        String[] day = r.dayRange("time");
        Map<Long, double[]> owners = new LinkedHashMap<Long, double[]>();
        // 0 销售, 1 档口包装, 2 本人包装, 3 磅费, 4 车费, 5 现收, 6 折让, 7 收旧欠, 8 退菜, 9 欠款
        for (JsonObject a : db.of(UserInfoModule.CUSTOMER_ARREARS, stallsId)) {
            ownerRow(owners, a)[9] += Store.d(a, "startMoney");
        }
        for (JsonObject part : ReceivablesModule.allParts(db, stallsId)) {
            double[] o = ownerRow(owners, part);
            if (inRange(part, day)) {
                o[0] += Store.d(part, "money");
                o[1] += Store.d(part, "stallsPackageMoney");
                o[2] += Store.d(part, "ownerPackageMoney");
                o[3] += Store.d(part, "weighMoney");
                o[4] += Store.d(part, "carMoney");
                o[5] += Store.d(part, "paymentMoney");
                o[6] += Store.d(part, "discountMoney");
            }
            if (Store.s(part, "time").compareTo(day[1]) <= 0) {
                o[9] += ReceivablesModule.due(part);
            }
        }
        List<JsonObject> payments = db.of(ReceivablesModule.CUSTOMER_PAYMENT, stallsId);
        for (JsonObject p : payments) {
            double[] o = ownerRow(owners, p);
            if (inRange(p, day)) {
                JsonObject part = Store.l(p, "wholesaleId") > 0 ? db.get(ReceivablesModule.WHOLESALE, Store.l(p, "wholesaleId")) : null;
                if (part != null && inRange(part, day)) {
                    o[5] += Store.d(p, "money");
                } else {
                    o[7] += Store.d(p, "money");
                }
                o[6] += Store.d(p, "discount");
            }
            if (Store.s(p, "time").compareTo(day[1]) <= 0) {
                o[9] -= Store.d(p, "money") + Store.d(p, "discount");
            }
        }
        for (JsonObject b : ReceivablesModule.backs(db, stallsId)) {
            double[] o = ownerRow(owners, b);
            if (inRange(b, day)) {
                o[8] += Store.d(b, "money");
            }
            if (Store.s(b, "time").compareTo(day[1]) <= 0) {
                o[9] -= Store.d(b, "money");
            }
        }
        JsonArray settles = new JsonArray();
        for (Map.Entry<Long, double[]> e : owners.entrySet()) {
            JsonObject owner = db.get(UserInfoModule.OWNER, e.getKey(), stallsId);
            double[] o = e.getValue();
            boolean any = false;
            for (double v : o) {
                any = any || round(v) != 0;
            }
            if (owner == null || !any) {
                continue;
            }
            JsonObject st = new JsonObject();
            st.addProperty("owner", Store.s(owner, "nickName"));
            st.addProperty("beforeMoney", round(o[7]));
            st.addProperty("nowMoney", round(o[5]));
            st.addProperty("backVegetableMoney", round(o[8]));
            st.addProperty("arrears", round(o[9]));
            st.addProperty("discountMoney", round(o[6]));
            st.addProperty("stallsPackageMoney", round(o[1]));
            st.addProperty("ownerPackageMoney", round(o[2]));
            st.addProperty("weighMoney", round(o[3]));
            st.addProperty("carMoney", round(o[4]));
            st.addProperty("goodsMoney", round(o[0] - o[1] - o[2] - o[3] - o[4]));
            st.addProperty("wholesaleMoney", round(o[0]));
            settles.add(st);
        }

        // 各账户当日从客户收的款; 期初余额
        JsonArray accounts = new JsonArray();
        double before = Store.d(r.stalls, "startBalanceMoney");
        for (JsonObject a : db.of(UserInfoModule.ACCOUNT, stallsId)) {
            long id = Store.l(a, "id");
            double today = 0;
            for (JsonObject p : payments) {
                if (Store.l(p, "capitalAccountId") == id) {
                    if (inRange(p, day)) {
                        today += Store.d(p, "money");
                    } else if (Store.i(a, "accountAscription") == 1 && Store.s(p, "time").compareTo(day[0]) < 0) {
                        before += Store.d(p, "money");
                    }
                }
            }
            JsonObject v = UserInfoModule.accountView(s, a);
            v.addProperty("money", round(today));
            accounts.add(v);
        }
        JsonArray ownerExpends = new JsonArray();
        for (JsonObject e : db.of(ExpendModule.OWNER_EXPEND, stallsId)) {
            if (inRange(e, day)) {
                ownerExpends.add(ExpendModule.ownerExpendView(db, e));
            }
        }
        JsonArray otherPayments = dayList(db, ExpendModule.OTHER_PAYMENT, stallsId, day);
        JsonArray supplierPayments = new JsonArray();
        for (JsonObject p : db.of(ExpendModule.SUPPLIER_PAYMENT, stallsId)) {
            if (inRange(p, day)) {
                supplierPayments.add(ExpendModule.supplierPaymentView(db, p));
            }
        }
        JsonArray lendMoneys = new JsonArray();
        for (JsonObject l : db.of(ExpendModule.LEND_MONEY, stallsId)) {
            if (inRange(l, day)) {
                lendMoneys.add(ExpendModule.loanView(db, "lend", l));
            }
        }
        JsonArray borrowMoneys = new JsonArray();
        for (JsonObject b : db.of(ReceivablesModule.BORROW_MONEY, stallsId)) {
            if (inRange(b, day)) {
                borrowMoneys.add(ExpendModule.loanView(db, "borrow", b));
            }
        }
        JsonArray fundsTransfersSet = new JsonArray();
        JsonArray fundsTransfersGet = new JsonArray();
        for (JsonObject t : db.of(ExpendModule.FUNDS_TRANSFER, stallsId)) {
            JsonObject out = db.get(UserInfoModule.ACCOUNT, Store.l(t, "capitalOutAccountId"));
            JsonObject in = db.get(UserInfoModule.ACCOUNT, Store.l(t, "capitalInAccountId"));
            boolean fromStalls = out != null && Store.i(out, "accountAscription") == 1;
            boolean toStalls = in != null && Store.i(in, "accountAscription") == 1;
            if (inRange(t, day)) {
                JsonObject v = UserInfoModule.withAccountName(db, t, "capitalOutAccountId", "capitalOutAccountName");
                if (in != null) {
                    v.addProperty("capitalInAccountName", Store.s(in, "name"));
                }
                if (fromStalls) {
                    fundsTransfersSet.add(v);
                }
                if (toStalls) {
                    fundsTransfersGet.add(v);
                }
            } else if (fromStalls && Store.s(t, "time").compareTo(day[0]) < 0) {
                before -= Store.d(t, "money");
            }
        }
        for (String table : new String[] {ExpendModule.OWNER_EXPEND, ExpendModule.OTHER_PAYMENT, ExpendModule.SUPPLIER_PAYMENT,
                ExpendModule.LEND_MONEY, ReceivablesModule.BORROW_REPAYMENT}) {
            for (JsonObject o : db.of(table, stallsId)) {
                if (Store.s(o, "time") != null && Store.s(o, "time").compareTo(day[0]) < 0) {
                    before -= Store.d(o, "money");
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("settles", settles);
        data.add("capitalAccounts", accounts);
        data.add("ownerExpends", ownerExpends);
        data.add("otherPayments", otherPayments);
        data.add("supplierPayments", supplierPayments);
        data.add("lendMoneys", lendMoneys);
        data.add("borrowRepayments", dayList(db, ReceivablesModule.BORROW_REPAYMENT, stallsId, day));
        data.add("fundsTransfersSet", fundsTransfersSet);
        data.add("fundsTransfersGet", fundsTransfersGet);
        data.add("lendRepayments", dayList(db, ExpendModule.LEND_REPAYMENT, stallsId, day));
        data.add("borrowMoneys", borrowMoneys);
        data.add("otherReceivables", dayList(db, ReceivablesModule.OTHER_RECEIVABLES, stallsId, day));
        data.addProperty("beforeBalance", round(before));
        return ok(data);
    }

    private static double[] ownerRow(Map<Long, double[]> owners, JsonObject o) {
        long id = Store.l(o, "stallsOwnerId");
        double[] row = owners.get(id);
        if (row == null) {
            row = new double[10];
            owners.put(id, row);
        }
        return row;
    }

    /** The stall's records of the table in the range, oldest first, with their account's current name. */
    private static JsonArray dayList(Store db, String table, long stallsId, String[] range) {
        JsonArray list = new JsonArray();
        for (JsonObject o : oldestFirst(db.of(table, stallsId))) {
            if (inRange(o, range)) {
                list.add(UserInfoModule.withAccountName(db, o, "capitalAccountId", "capitalAccountName"));
            }
        }
        return list;
    }

    // ---- 经营收支 ----

    private static void income(final MarketServer s, final Store db) {
        // 经营收入 gets (type 0 代办费, 1 过磅费, 2 档口包装费, 3 其他收款, 4 自营收入) 和支出 sets (档口其他支出按分类)
        s.on("collect/operateIncomeSelect", r -> {
            String[] range = r.range("startTime", "endTime");
            double[] gets = new double[5];
            for (JsonObject v : trainIncomes(s, r, range, 0)) {
                gets[0] += Store.d(v, "agentCost");
                gets[1] += Store.d(v, "weighMoney");
                gets[2] += Store.d(v, "packageMoney");
            }
            for (JsonObject o : db.of(ReceivablesModule.OTHER_RECEIVABLES, r.stallsId)) {
                if (inRange(o, range)) {
                    gets[3] += Store.d(o, "money");
                }
            }
            for (JsonObject v : trainIncomes(s, r, range, 1)) {
                gets[4] += Store.d(v, "weighMoney") + Store.d(v, "packageMoney") + Store.d(v, "money");
            }
            JsonArray getList = new JsonArray();
            for (int k = 0; k < gets.length; k++) {
                JsonObject g = new JsonObject();
                g.addProperty("type", k);
                g.addProperty("money", round(gets[k]));
                getList.add(g);
            }
            Map<Long, JsonObject> sets = new LinkedHashMap<Long, JsonObject>();
            for (JsonObject p : oldestFirst(db.of(ExpendModule.OTHER_PAYMENT, r.stallsId))) {
                if (!inRange(p, range)) {
                    continue;
                }
                JsonObject set = sets.get(Store.l(p, "typeId"));
                if (set == null) {
                    set = new JsonObject();
                    set.addProperty("id", Store.l(p, "typeId"));
                    JsonObject type = db.get(ExpendModule.OTHER_PAYMENT_TYPE, Store.l(p, "typeId"));
                    set.addProperty("typeName", type != null ? Store.s(type, "name") : Store.s(p, "typeName"));
                    set.addProperty("money", 0d);
                    sets.put(Store.l(p, "typeId"), set);
                }
                plus(set, "money", Store.d(p, "money"));
            }
            JsonArray setList = new JsonArray();
            for (JsonObject set : sets.values()) {
                setList.add(set);
            }
            JsonObject data = new JsonObject();
            data.add("gets", getList);
            data.add("sets", setList);
            return ok(data);
        });
        // 代办车次的收入: MoneyInfoTrain
        s.on("collect/moneyInfoSelecTrain", r -> ok(toArray(trainIncomes(s, r, r.range("startTime", "endTime"), 0))));
        // 自营车次的收入: MoneyInfoSelfSupport
        s.on("collect/moneyInfoSelecSelfSupport", r -> ok(toArray(trainIncomes(s, r, r.range("startTime", "endTime"), 1))));
        // 其他收款明细: MoneyInfoOther {type (分类 id), name, money, time, remarks}
        s.on("collect/moneyInfoSelecOther", r -> ok(moneyInfoOthers(db, r, ReceivablesModule.OTHER_RECEIVABLES,
                ReceivablesModule.OTHER_RECEIVABLES_TYPE)));
        // 档口其他支出明细: MoneyInfoOther
        s.on("collect/moneyInfoSelectSet", r -> ok(moneyInfoOthers(db, r, ExpendModule.OTHER_PAYMENT,
                ExpendModule.OTHER_PAYMENT_TYPE)));
        // 采购统计: 期间采购单的果蔬按供应商和品种合计 (PurchaseOrderSettle)
        s.on("collect/purchaseOrderSettleByTime", r -> {
            String[] range = r.range("startTime", "endTime");
            Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
            for (JsonObject o : oldestFirst(db.of(TrainModule.PURCHASE_ORDER, r.stallsId))) {
                if (!inRange(o, range)) {
                    continue;
                }
                JsonObject supplier = db.get(UserInfoModule.SUPPLIER, Store.l(o, "supplierId"));
                String supplierName = supplier != null ? Store.s(supplier, "nickName") : Store.s(o, "supplierName");
                for (JsonElement e : TrainModule.array(o, "vegetables")) {
                    JsonObject v = e.getAsJsonObject();
                    String key = Store.l(o, "supplierId") + "/" + Store.s(v, "vegetablesName") + "/" + Store.s(v, "vegetablesUnit");
                    JsonObject row = rows.get(key);
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("supplierName", supplierName);
                        row.addProperty("vegetablesName", Store.s(v, "vegetablesName"));
                        row.addProperty("vegetablesUnit", Store.s(v, "vegetablesUnit"));
                        row.addProperty("number", 0);
                        for (String f : new String[] {"weight", "money", "packageMoney", "weighMoney"}) {
                            row.addProperty(f, 0d);
                        }
                        rows.put(key, row);
                    }
                    row.addProperty("number", Store.i(row, "number") + Store.i(v, "number"));
                    for (String f : new String[] {"weight", "money", "packageMoney", "weighMoney"}) {
                        plus(row, f, Store.d(v, f));
                    }
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject row : rows.values()) {
                data.add(row);
            }
            return ok(data);
        });
        // 自营销售盈亏: 自营车次的果蔬, 销售数只算期间已确认的批发单 (TrainVegetables)
        s.on("collect/selfSaleData", r -> {
            String[] range = r.range("startTime", "endTime");
            Map<Long, double[]> sold = new LinkedHashMap<Long, double[]>();
            for (JsonObject doc : ReceivablesModule.documents(db, r.stallsId)) {
                if (!inRange(doc, range)) {
                    continue;
                }
                for (JsonElement e : TrainModule.array(doc, "wholesaleVegetables")) {
                    JsonObject w = e.getAsJsonObject();
                    double[] t = sold.get(Store.l(w, "trainVegetablesId"));
                    if (t == null) {
                        t = new double[3];
                        sold.put(Store.l(w, "trainVegetablesId"), t);
                    }
                    t[0] += Store.i(w, "number");
                    t[1] += Store.d(w, "netWeight");
                    t[2] += Store.d(w, "money");
                }
            }
            TrainModule.Stock st = TrainModule.stock(s, r);
            JsonArray data = new JsonArray();
            for (JsonObject t : trains(db, r.stallsId)) {
                if (Store.i(t, "selfSupport") != 1) {
                    continue;
                }
                for (JsonObject row : db.where(TrainModule.TRAIN_VEGETABLES, "trainId", Store.l(t, "id"))) {
                    double[] q = sold.get(Store.l(row, "id"));
                    if (q == null) {
                        continue;
                    }
                    JsonObject v = TrainModule.trainVegetablesView(db, row, t, st);
                    v.addProperty("sellNumber", (int) q[0]);
                    v.addProperty("sellWeight", round(q[1]));
                    v.addProperty("sellMoney", round(q[2]));
                    data.add(v);
                }
            }
            return ok(data);
        });
    }

    /**
     * The stall's trains of the range (finished ones by their finish time, those on sale by the time
     * they came) as MoneyInfoTrain (selfSupport 0: agentCost, weighMoney, packageMoney = the stall's
     * package money) or MoneyInfoSelfSupport (selfSupport 1: weighMoney, packageMoney, money = what
     * the train earned, its shouldPayment).
     */
    private static List<JsonObject> trainIncomes(MarketServer s, Req r, String[] range, int selfSupport) {
        Store db = s.store();
        TrainModule.Stock st = null;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : oldestFirst(trains(db, r.stallsId))) {
            boolean finished = Store.i(t, "state") == TrainModule.FINISHED;
            String time = finished ? Store.s(t, "finishTime") : Store.s(t, "getTime");
            if (Store.i(t, "selfSupport") != selfSupport || !within(time, range)) {
                continue;
            }
            if (st == null) {
                st = TrainModule.stock(s, r);
            }
            JsonObject v = TrainModule.trainView(s, t, st);
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.l(t, "id"));
            o.addProperty("state", Store.i(t, "state"));
            o.addProperty("ownerName", Store.s(v, "stallsOwnerName"));
            o.addProperty("trainNum", Store.s(t, "trainNum"));
            o.addProperty("time", time);
            o.addProperty("weighMoney", Store.d(v, "weighMoney"));
            o.addProperty("packageMoney", Store.d(v, "stallsPackageMoney"));
            if (selfSupport == 0) {
                o.addProperty("agentCost", Store.d(t, "agentCost"));
            } else {
                o.addProperty("money", Store.d(v, "shouldPayment"));
            }
            list.add(o);
        }
        return list;
    }

    /** The table's records of the range, oldest first, as MoneyInfoOther (type = the type's id). */
    private static JsonArray moneyInfoOthers(Store db, Req r, String table, String typeTable) {
        String[] range = r.range("startTime", "endTime");
        JsonArray data = new JsonArray();
        for (JsonObject o : oldestFirst(db.of(table, r.stallsId))) {
            if (inRange(o, range)) {
                JsonObject type = db.get(typeTable, Store.l(o, "typeId"));
                JsonObject v = new JsonObject();
                v.addProperty("type", "" + Store.l(o, "typeId"));
                v.addProperty("name", type != null ? Store.s(type, "name") : Store.s(o, "typeName"));
                v.addProperty("money", Store.d(o, "money"));
                v.addProperty("time", Store.s(o, "time"));
                v.addProperty("remarks", Store.s(o, "remarks"));
                data.add(v);
            }
        }
        return data;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    // ---- 帮助 ----

    private static List<JsonObject> trains(Store db, long stallsId) {
        return db.of(TrainModule.TRAIN, stallsId);
    }
}
