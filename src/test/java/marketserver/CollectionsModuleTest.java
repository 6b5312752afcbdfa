package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static marketserver.ServerCalls.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rules the receivables and collect modules of the market server stand-in rest on, over HTTP. */
public class CollectionsModuleTest {

    private MarketServer server;
    private String base;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new MarketServer();
        base = "http://127.0.0.1:" + server.start(0) + "/";
        // 构造函数还没登记的模块在这里登记 (只登记一次, 否则合计会算两遍)
        if (status("expend/otherPaymentType") == 404) {
            ExpendModule.register(server);
        }
        if (status("train/findSellTrain") == 404) {
            TrainModule.register(server);
        }
        if (status("wholesale/searchSaveStockWholesaleList") == 404) {
            WholesaleModule.register(server);
        }
        if (status("receivables/otherReceivablesType") == 404) {
            ReceivablesModule.register(server);
        }
        if (status("collect/settle") == 404) {
            CollectModule.register(server);
        }
        token = registerAndLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- HTTP ----

    private int status(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        return c.getResponseCode();
    }

    /** Posts a form ("k", "v", ...) as HttpTask does. */
    private JsonObject form(String path, String... kv) throws Exception {
        return send(path, ServerCalls.form(kv), null);
    }

    /** Posts a JSON document as HttpTask does with execute(url, json). */
    private JsonObject json(String path, String json) throws Exception {
        return send(path, null, json);
    }

    private JsonObject send(String path, Map<String, String> params, String json) throws Exception {
        JsonObject reply = ServerCalls.post(base, path, token, params, json);
        assertNotNull(path, reply);
        return reply;
    }

    private static JsonObject data(JsonObject reply) {
        assertEquals(reply.toString(), 200, code(reply));
        return reply.getAsJsonObject("data");
    }

    private static JsonArray list(JsonObject reply) {
        assertEquals(reply.toString(), 200, code(reply));
        return reply.getAsJsonArray("data");
    }

    private static double d(JsonObject o, String field) {
        return o.get(field).getAsDouble();
    }

    private String registerAndLogin() throws Exception {
        String marketId = list(form("basis/findMarket")).get(0).getAsJsonObject().get("id").getAsString();
        String regionId = list(form("basis/findMarketRegion", "marketId", marketId)).get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(200, code(form("simple/register", "phone", "13700000001", "password", "pw", "stallsName", "果菜档",
                "regionId", regionId, "marketId", marketId, "verificationCode", "1234")));
        return data(form("simple/login", "phone", "13700000001", "password", "pw")).get("token").getAsString();
    }

    private long account(String name, double startMoney) throws Exception {
        return data(json("userInfo/capitalAccountAdd", "{\"name\":\"" + name + "\",\"startMoney\":" + startMoney
                + ",\"accountAscription\":1,\"accountType\":0}")).get("id").getAsLong();
    }

    private double balance(long accountId) throws Exception {
        for (int i = 0; i < list(form("userInfo/findCapitalAccount")).size(); i++) {
            JsonObject a = list(form("userInfo/findCapitalAccount")).get(i).getAsJsonObject();
            if (a.get("id").getAsLong() == accountId) {
                return d(a, "money");
            }
        }
        throw new AssertionError("no account " + accountId);
    }

    private double customerMoney(long customerId) throws Exception {
        JsonArray customers = list(form("userInfo/findStallsCustomer"));
        for (int i = 0; i < customers.size(); i++) {
            JsonObject c = customers.get(i).getAsJsonObject();
            if (c.get("id").getAsLong() == customerId) {
                return d(c, "money");
            }
        }
        throw new AssertionError("no customer " + customerId);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- 规则 ----

    @Test
    public void customerPaymentAgainstDocumentLowersItsArrears() throws Exception {
        long ownerId = data(form("userInfo/stallsOwnerAdd", "name", "张货主")).get("id").getAsLong();
        long customerId = data(form("userInfo/stallsCustomerAdd", "name", "李客户")).get("id").getAsLong();
        long cash = account("现金", 0);
        JsonObject train = data(json("train/trainAdd", "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"weightMode\":0,"
                + "\"trainVegetables\":[{\"vegetablesName\":\"白菜\",\"vegetablesUnit\":\"件\",\"number\":10,\"weight\":100}]}"));
        long rowId = train.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
        long docId = data(json("wholesale/stockWholesaleAdd", "{\"stallsCustomerId\":" + customerId + ",\"state\":1,"
                + "\"wholesaleVegetables\":[{\"trainVegetablesId\":" + rowId + ",\"number\":2,\"netWeight\":20,\"money\":50}]}"))
                .get("stockWholesaleId").getAsLong();

        JsonObject doc = list(form("receivables/findStockNowArrears")).get(0).getAsJsonObject();
        assertEquals(docId, doc.get("id").getAsLong());
        assertEquals(50, d(doc, "arrears"), 0.001);
        JsonObject part = data(form("receivables/findStockNowArrearsInfo", "stockWholesaleId", "" + docId))
                .getAsJsonArray("wholesales").get(0).getAsJsonObject();
        assertEquals(50, d(part, "arrears"), 0.001);

        // 收 30, 抹零 5: 欠 15
        assertEquals(200, code(json("receivables/batchNowPaymentAdd", "[{\"wholesaleId\":" + part.get("id").getAsLong()
                + ",\"money\":30,\"discount\":5,\"capitalAccountId\":" + cash + "}]")));
        doc = list(form("receivables/findStockNowArrears")).get(0).getAsJsonObject();
        assertEquals(15, d(doc, "arrears"), 0.001);
        assertEquals(30, d(doc, "paymentMoney"), 0.001);
        assertEquals(5, d(doc, "discountMoney"), 0.001);
        assertEquals(15, customerMoney(customerId), 0.001);
        assertEquals(30, balance(cash), 0.001);
        // 多于欠款的收款被拒 (211)
        assertEquals(211, code(json("receivables/batchNowPaymentAdd", "[{\"wholesaleId\":" + part.get("id").getAsLong()
                + ",\"money\":20,\"discount\":0,\"capitalAccountId\":" + cash + "}]")));

        // 日结: 货主当日销售 50, 现收 30, 折让 5, 欠 15
        JsonObject settle = data(form("collect/settle", "time", today())).getAsJsonArray("settles").get(0).getAsJsonObject();
        assertEquals(50, d(settle, "wholesaleMoney"), 0.001);
        assertEquals(30, d(settle, "nowMoney"), 0.001);
        assertEquals(5, d(settle, "discountMoney"), 0.001);
        assertEquals(15, d(settle, "arrears"), 0.001);

        // 往来欠款按货主收: 收完后单据也结清
        JsonObject owed = data(form("receivables/findBeforeArrearsInfo", "stallsCustomerId", "" + customerId))
                .getAsJsonArray("wholesales").get(0).getAsJsonObject();
        assertEquals(ownerId, owed.get("stallsOwnerId").getAsLong());
        assertEquals(15, d(owed, "arrears"), 0.001);
        assertEquals(200, code(json("receivables/batchBeforePaymentAdd", "[{\"stallsCustomerId\":" + customerId
                + ",\"stallsOwnerId\":" + ownerId + ",\"money\":15,\"discount\":0,\"capitalAccountId\":" + cash + "}]")));
        assertEquals(0, d(list(form("receivables/findStockNowArrears")).get(0).getAsJsonObject(), "arrears"), 0.001);
        assertEquals(0, customerMoney(customerId), 0.001);

        // 删掉一笔收款, 欠款回来
        JsonArray payments = list(form("receivables/customerPayment", "stallsOwnerId", "-1", "accountId", "-1",
                "stallsCustomerName", "", "index", "0", "num", "20", "startTime", today(), "endTime", today(), "beforeNowType", "-1"));
        assertEquals(2, payments.size());
        JsonObject before = payments.get(0).getAsJsonObject();
        assertEquals(1, before.get("beforeNowType").getAsInt());
        assertEquals(200, code(form("receivables/customerPaymentRemove", "customerPaymentId", before.get("id").getAsString())));
        assertEquals(15, d(list(form("receivables/findStockNowArrears")).get(0).getAsJsonObject(), "arrears"), 0.001);
        assertEquals(15, customerMoney(customerId), 0.001);
    }

    @Test
    public void capitalAccountBalanceFollowsItsMovements() throws Exception {
        long cash = account("现金", 100);
        long typeId = data(form("receivables/otherReceivablesTypeAdd", "name", "租金")).get("id").getAsLong();
        assertEquals(200, code(form("receivables/otherReceivablesAdd", "accountId", "" + cash, "typeId", "" + typeId,
                "money", "20.0", "time", today() + " 10:00:00", "remarks", "")));
        assertEquals(120, balance(cash), 0.001);
        long paymentTypeId = data(form("expend/otherPaymentTypeAdd", "name", "水电")).get("id").getAsLong();
        assertEquals(200, code(form("expend/otherPaymentAdd", "typeId", "" + paymentTypeId, "accountId", "" + cash,
                "money", "10.0", "time", today() + " 11:00:00", "remarks", "")));
        assertEquals(110, balance(cash), 0.001);

        JsonObject detailed = data(form("collect/capitalAccountDetailed", "capitalAccountId", "" + cash));
        assertEquals(110, d(detailed.getAsJsonObject("capitalAccount"), "money"), 0.001);
        JsonObject day = detailed.getAsJsonArray("capitalAccountDetaileds").get(0).getAsJsonObject();
        assertEquals(today(), day.get("time").getAsString());
        assertEquals(20, d(day, "inMoney"), 0.001);
        assertEquals(10, d(day, "outMoney"), 0.001);
        // 期初 + 收入 - 支出 = 余额
        assertEquals(d(detailed.getAsJsonObject("capitalAccount"), "money"),
                d(detailed.getAsJsonObject("capitalAccount"), "startMoney") + d(day, "inMoney") - d(day, "outMoney"), 0.001);

        JsonArray items = list(form("collect/capitalAccountDayInfo", "capitalAccountId", "" + cash, "time", today()));
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).getAsJsonObject().get("type").getAsInt());
        assertEquals("租金", items.get(0).getAsJsonObject().get("label").getAsString());
        assertEquals(5, items.get(1).getAsJsonObject().get("type").getAsInt());

        // 删掉其他收款, 余额随之回落
        JsonObject other = list(form("receivables/otherReceivables", "typeId", "-1", "index", "0", "num", "20",
                "startTime", today(), "endTime", today())).get(0).getAsJsonObject();
        assertEquals(200, code(form("receivables/otherReceivablesRemove", "id", other.get("id").getAsString())));
        assertEquals(90, balance(cash), 0.001);
    }

    @Test
    public void borrowedMoneyLessRepaymentsIsWhatIsOwed() throws Exception {
        long cash = account("现金", 0);
        JsonObject borrow = data(form("receivables/borrowMoneyAdd", "borrowName", "王五", "accountId", "" + cash,
                "money", "100.0", "time", today() + " 09:00:00", "remarks", ""));
        String borrowId = borrow.get("id").getAsString();
        assertEquals(100, balance(cash), 0.001);
        assertEquals(200, code(form("receivables/borrowRepaymentAdd", "borrowId", borrowId, "accountId", "" + cash,
                "money", "40.0", "time", today() + " 12:00:00")));
        JsonObject listed = list(form("receivables/borrowMoney", "index", "0", "num", "20", "borrowName", "",
                "startTime", today(), "endTime", today())).get(0).getAsJsonObject();
        assertEquals(100, d(listed, "money"), 0.001);
        assertEquals(40, d(listed, "repaymentMoney"), 0.001);
        assertEquals(60, balance(cash), 0.001);
        // 还款不能多于未还的 60
        assertEquals(211, code(form("receivables/borrowRepaymentAdd", "borrowId", borrowId, "accountId", "" + cash,
                "money", "70.0", "time", today() + " 13:00:00")));
        // 日结里: 借入 100, 还款 40
        JsonObject settle = data(form("collect/settle", "time", today()));
        assertEquals(100, d(settle.getAsJsonArray("borrowMoneys").get(0).getAsJsonObject(), "money"), 0.001);
        assertEquals(40, d(settle.getAsJsonArray("borrowRepayments").get(0).getAsJsonObject(), "money"), 0.001);
        // 删除借入款连同还款: 账户回到期初
        assertEquals(200, code(form("receivables/borrowMoneyRemove", "id", borrowId)));
        assertEquals(0, balance(cash), 0.001);
        assertEquals(0, list(form("receivables/borrowMoney", "index", "0", "num", "20", "borrowName", "",
                "startTime", "", "endTime", "")).size());
    }
}
