package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import static marketserver.ServerCalls.code;
import static marketserver.ServerCalls.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rules the expend module of the market server stand-in rests on, over HTTP as the app talks to it. */
public class ExpendModuleTest {

    private MarketServer server;
    private String base;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new MarketServer();
        base = "http://127.0.0.1:" + server.start(0) + "/";
        // 核心还没登记本模块时自己登记
        if (post("expend/fundsTransfer", null, form(), null) == null) {
            ExpendModule.register(server);
        }
        token = ServerCalls.registerAndLogin(base, "13800000101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject post(String path, String token, Map<String, String> params, String json) throws Exception {
        return ServerCalls.post(base, path, token, params, json);
    }

    private JsonObject post(String path, Map<String, String> params) throws Exception {
        JsonObject reply = post(path, token, params, null);
        assertNotNull(path, reply);
        return reply;
    }

    private JsonObject postJson(String path, String json) throws Exception {
        return post(path, token, form(), json);
    }

    private JsonArray list(String path, Map<String, String> params) throws Exception {
        JsonObject reply = post(path, params);
        assertEquals(path, 200, code(reply));
        return reply.getAsJsonArray("data");
    }

    /** A capital account: ascription 0 boss, 1 stall. */
    private String account(String name, int ascription, double startMoney) throws Exception {
        JsonObject reply = postJson("userInfo/capitalAccountAdd", "{\"name\":\"" + name + "\",\"startMoney\":" + startMoney
                + ",\"accountAscription\":" + ascription + ",\"accountType\":0,\"isRemove\":0}");
        assertEquals(200, code(reply));
        return reply.getAsJsonObject("data").get("id").getAsString();
    }

    private double accountMoney(String id) throws Exception {
        JsonObject a = byId(list("userInfo/findCapitalAccount", form()), id);
        assertNotNull(a);
        return a.get("money").getAsDouble();
    }

    private JsonObject byId(JsonArray list, String id) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject o = list.get(i).getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void unknownTokenAnswers201() throws Exception {
        assertEquals(201, code(post("expend/lendMoney", "no-such-token", form(), null)));
    }

    @Test
    public void ownerPaymentLowersWhatIsOwedAndItsAccount() throws Exception {
        String boss = account("老板现金", 0, 1000);
        String ownerId = post("userInfo/stallsOwnerAdd", form("name", "张货主", "phone", "")).getAsJsonObject("data").get("id").getAsString();
        post("userInfo/updateOwnerStartMoney", form("stallsOwnerId", ownerId, "startMoney", "500"));

        // OwnerPaymentAddActivity: new Gson().toJson(ownerPayment)
        JsonObject added = postJson("expend/ownerPaymentAdd", "{\"id\":0,\"stallsId\":0,\"stallsOwnerId\":" + ownerId
                + ",\"money\":120.5,\"capitalAccountId\":" + boss + ",\"remarks\":\"上缴\"}");
        assertEquals(200, code(added));
        assertEquals(379.5, byId(list("userInfo/findStallsOwner", form()), ownerId).get("money").getAsDouble(), 0);
        assertEquals(879.5, accountMoney(boss), 0);
        assertEquals(211, code(postJson("expend/ownerPaymentAdd", "{\"stallsOwnerId\":" + ownerId
                + ",\"money\":0,\"capitalAccountId\":" + boss + "}")));

        JsonArray payments = list("expend/ownerPayment", form("stallsOwnerId", "-1", "index", "0", "num", "20",
                "startTime", "2000-1-1", "endTime", "2999-12-31"));
        assertEquals(1, payments.size());
        JsonObject p = payments.get(0).getAsJsonObject();
        assertEquals("张货主", p.get("stallsOwnerName").getAsString());
        assertEquals("老板现金", p.get("capitalAccountName").getAsString());
        assertEquals(1, list("expend/ownerPaymentList", form("stallsOwnerId", ownerId, "paymentIndex", "0", "num", "20")).size());
        assertEquals(0, list("expend/ownerPaymentListByTime", form("stallsOwnerId", ownerId, "paymentIndex", "0", "num", "20",
                "startTime", "2000-1-1", "endTime", "2000-1-31")).size());
        // 有往来的货主和账户不能删
        assertEquals(202, code(post("userInfo/removeStallsOwner", form("id", ownerId))));

        assertEquals(200, code(post("expend/removeOwnerPayment", form("id", p.get("id").getAsString()))));
        assertEquals(500, byId(list("userInfo/findStallsOwner", form()), ownerId).get("money").getAsDouble(), 0);
        assertEquals(1000, accountMoney(boss), 0);
    }

    @Test
    public void supplierPaymentLowersWhatIsOwed() throws Exception {
        String stalls = account("档口微信", 1, 300);
        String supplierId = post("userInfo/supplierAdd", form("name", "李供应")).getAsJsonObject("data").get("id").getAsString();
        post("userInfo/updateSupplierStartMoney", form("supplierId", supplierId, "startMoney", "800"));
        assertEquals(200, code(post("expend/supplierPaymentAdd", form("accountId", stalls, "supplierId", supplierId,
                "money", "200.0", "time", "2024-03-07 10:00:00", "remarks", ""))));
        assertEquals(600, byId(list("userInfo/findSupplier", form()), supplierId).get("money").getAsDouble(), 0);
        assertEquals(100, accountMoney(stalls), 0);
        // 日期选择器的日期不补零
        assertEquals(1, list("expend/supplierPayment", form("supplierName", "李", "index", "0", "num", "20",
                "startTime", "2024-3-7", "endTime", "2024-3-7")).size());
        assertEquals(0, list("expend/supplierPayment", form("supplierName", "王", "index", "0", "num", "20",
                "startTime", "2024-3-7", "endTime", "2024-3-7")).size());
        assertEquals(1, list("expend/supplierPaymentList", form("supplierId", supplierId, "paymentIndex", "0", "num", "20")).size());
        // 采购单由火车模块记录; 这里直接放一条
        JsonObject order = new JsonObject();
        order.addProperty("stallsId", server.store().all("stalls").get(0).get("id").getAsLong());
        order.addProperty("supplierId", Long.parseLong(supplierId));
        order.addProperty("money", 450.0);
        order.addProperty("time", "2024-03-06 07:00:00");
        server.store().add(TrainModule.PURCHASE_ORDER, order);
        JsonArray purchases = list("expend/supplierPurchaseList", form("supplierId", supplierId, "purchaseIndex", "0", "num", "20"));
        assertEquals(1, purchases.size());
        assertEquals(450, purchases.get(0).getAsJsonObject().get("money").getAsDouble(), 0);
        assertEquals("李供应", purchases.get(0).getAsJsonObject().get("supplierName").getAsString());
        assertEquals(0, list("expend/supplierPurchaseList", form("supplierId", supplierId, "purchaseIndex", "1", "num", "20")).size());
    }

    @Test
    public void fundsTransferMovesMoneyBetweenAccounts() throws Exception {
        String boss = account("老板银行卡", 0, 1000);
        String stalls = account("档口现金", 1, 50);
        String other = account("档口支付宝", 1, 0);
        assertEquals(200, code(post("expend/fundsTransferAdd", form("outAccount", boss, "inAccount", stalls,
                "money", "250.0", "time", "2024-03-07 09:00:00", "remarks", ""))));
        assertEquals(750, accountMoney(boss), 0);
        assertEquals(300, accountMoney(stalls), 0);
        // 同为档口账户不能转
        assertEquals(211, code(post("expend/fundsTransferAdd", form("outAccount", other, "inAccount", stalls,
                "money", "10.0", "time", "2024-03-07 09:00:00", "remarks", ""))));

        JsonArray transfers = list("expend/fundsTransfer", form());
        assertEquals(1, transfers.size());
        JsonObject t = transfers.get(0).getAsJsonObject();
        assertEquals("老板银行卡", t.get("capitalOutAccountName").getAsString());
        assertEquals("档口现金", t.get("capitalInAccountName").getAsString());
        assertEquals(202, code(post("userInfo/capitalAccountRemove", form("capitalAccountId", boss))));

        assertEquals(200, code(post("expend/fundsTransferRemove", form("id", t.get("id").getAsString()))));
        assertEquals(0, list("expend/fundsTransfer", form()).size());
        assertEquals(1000, accountMoney(boss), 0);
        assertEquals(50, accountMoney(stalls), 0);
    }

    @Test
    public void loanRepaymentsLowerItsRemaining() throws Exception {
        String stalls = account("档口现金", 1, 1000);
        String boss = account("老板现金", 0, 0);
        assertEquals(200, code(post("expend/lendMoneyAdd", form("accountId", stalls, "money", "300.0", "lendName", "老刘",
                "time", "2024-03-07 09:00:00", "remarks", "周转"))));
        Map<String, String> query = form("index", "0", "num", "20", "lendName", "刘", "startTime", "2024-3-1", "endTime", "2024-3-31");
        JsonObject loan = list("expend/lendMoney", query).get(0).getAsJsonObject();
        String lendId = loan.get("id").getAsString();
        assertEquals(0, loan.get("repaymentMoney").getAsDouble(), 0);
        assertEquals(700, accountMoney(stalls), 0);

        assertEquals(200, code(post("expend/lendRepaymentAdd", form("accountId", boss, "money", "100.0", "lendId", lendId,
                "time", "2024-03-08 09:00:00"))));
        loan = list("expend/lendMoney", query).get(0).getAsJsonObject();
        assertEquals(100, loan.get("repaymentMoney").getAsDouble(), 0);
        assertEquals(100, accountMoney(boss), 0);
        // 还款不能多于未还的 200
        assertEquals(211, code(post("expend/lendRepaymentAdd", form("accountId", boss, "money", "200.5", "lendId", lendId,
                "time", "2024-03-08 10:00:00"))));
        assertEquals(200, code(post("expend/lendRepaymentAdd", form("accountId", boss, "money", "200.0", "lendId", lendId,
                "time", "2024-03-08 10:00:00"))));
        assertEquals(300, list("expend/lendMoney", query).get(0).getAsJsonObject().get("repaymentMoney").getAsDouble(), 0);

        assertEquals(200, code(post("expend/lendMoneyRemove", form("id", lendId))));
        assertEquals(0, list("expend/lendMoney", query).size());
        assertEquals(1000, accountMoney(stalls), 0);
        assertEquals(0, accountMoney(boss), 0);
    }

    @Test
    public void otherPaymentsByTypeAndDeleteRemoves() throws Exception {
        String stalls = account("档口现金", 1, 500);
        assertEquals(200, code(post("expend/otherPaymentTypeAdd", form("name", "电费"))));
        assertEquals(200, code(post("expend/otherPaymentTypeAdd", form("name", "房租"))));
        JsonArray types = list("expend/otherPaymentType", form());
        assertEquals(2, types.size());
        String power = types.get(0).getAsJsonObject().get("id").getAsString();
        String rent = types.get(1).getAsJsonObject().get("id").getAsString();
        assertEquals(0, types.get(0).getAsJsonObject().get("type").getAsInt());
        assertEquals(200, code(post("expend/otherPaymentTypeEdit", form("id", rent, "name", "铺租"))));

        post("expend/otherPaymentAdd", form("typeId", power, "accountId", stalls, "money", "80.0", "time", "2024-03-07 08:00:00", "remarks", ""));
        post("expend/otherPaymentAdd", form("typeId", rent, "accountId", stalls, "money", "300.0", "time", "2024-03-09 08:00:00", "remarks", ""));
        assertEquals(120, accountMoney(stalls), 0);
        Map<String, String> all = form("typeId", "-1", "index", "0", "num", "20", "startTime", "2024-3-1", "endTime", "2024-3-31");
        JsonArray payments = list("expend/otherPayment", all);
        assertEquals(2, payments.size());
        assertEquals("铺租", list("expend/otherPaymentType", form()).get(1).getAsJsonObject().get("name").getAsString());
        // 新的在前, 按 index 和 num 分页
        assertEquals(300, payments.get(0).getAsJsonObject().get("money").getAsDouble(), 0);
        assertEquals(1, list("expend/otherPayment", form("typeId", power, "index", "0", "num", "20",
                "startTime", "2024-3-1", "endTime", "2024-3-31")).size());
        assertEquals(1, list("expend/otherPayment", form("typeId", "-1", "index", "1", "num", "20",
                "startTime", "2024-3-1", "endTime", "2024-3-31")).size());

        String id = payments.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(200, code(post("expend/otherPaymentRemove", form("id", id))));
        assertEquals(1, list("expend/otherPayment", all).size());
        assertEquals(420, accountMoney(stalls), 0);
        assertEquals(200, code(post("expend/otherPaymentTypeDel", form("id", power))));
        assertEquals(1, list("expend/otherPaymentType", form()).size());
    }

    @Test
    public void ownerExpendGoesOnASellingTrainOnly() throws Exception {
        String stalls = account("档口现金", 1, 500);
        String ownerId = post("userInfo/stallsOwnerAdd", form("name", "赵货主", "phone", "")).getAsJsonObject("data").get("id").getAsString();
        assertEquals(200, code(post("expend/ownerExpendTypeAdd", form("name", "卸车费"))));
        String typeId = list("expend/ownerExpendType", form()).get(0).getAsJsonObject().get("id").getAsString();
        long stallsId = server.store().all("stalls").get(0).get("id").getAsLong();
        // 车次由火车模块记录; 这里直接放一条销售中的车次
        JsonObject train = new JsonObject();
        train.addProperty("stallsId", stallsId);
        train.addProperty("stallsOwnerId", Long.parseLong(ownerId));
        train.addProperty("trainNum", "鲁G12345-1");
        train.addProperty("state", 2);
        String trainId = server.store().add(TrainModule.TRAIN, train).get("id").getAsString();

        Map<String, String> add = form("typeId", typeId, "trainId", trainId, "accountId", stalls, "money", "60.0",
                "time", "2024-03-07 08:00:00", "remarks", "");
        assertEquals(200, code(post("expend/ownerExpendAdd", add)));
        assertEquals(440, accountMoney(stalls), 0);
        JsonArray expends = list("expend/ownerExpend", form("typeId", "-1", "index", "0", "num", "20", "startTime", "2024-3-7",
                "endTime", "2024-3-7", "stallsOwnerId", ownerId, "trainNum", "G123"));
        assertEquals(1, expends.size());
        JsonObject e = expends.get(0).getAsJsonObject();
        assertEquals("赵货主", e.get("stallsOwnerName").getAsString());
        assertEquals("卸车费", e.get("typeName").getAsString());
        assertEquals(0, list("expend/ownerExpend", form("typeId", "-1", "index", "0", "num", "20", "startTime", "2024-3-7",
                "endTime", "2024-3-7", "stallsOwnerId", "-1", "trainNum", "X9")).size());

        // 车次结束后不能再记或删
        train.addProperty("state", 3);
        assertEquals(202, code(post("expend/ownerExpendAdd", add)));
        assertEquals(202, code(post("expend/ownerExpendRemove", form("id", e.get("id").getAsString()))));
        train.addProperty("state", 2);
        assertEquals(200, code(post("expend/ownerExpendRemove", form("id", e.get("id").getAsString()))));
        assertEquals(500, accountMoney(stalls), 0);
    }
}
