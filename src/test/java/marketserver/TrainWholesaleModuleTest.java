package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import static marketserver.ServerCalls.code;
import static marketserver.ServerCalls.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The rules the train and wholesale modules of the market server stand-in rest on, over HTTP as the app talks to it. */
public class TrainWholesaleModuleTest {

    private MarketServer server;
    private String base;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new MarketServer();
        base = "http://127.0.0.1:" + server.start(0) + "/";
        // 核心还没登记这些模块时自己登记
        if (post("train/findSellTrain", null, form(), null) == null) {
            TrainModule.register(server);
        }
        if (post("wholesale/findWholesaleList", null, form(), null) == null) {
            WholesaleModule.register(server);
        }
        if (post("receivables/batchNowPaymentAdd", null, form(), null) == null) {
            ReceivablesModule.register(server);
        }
        token = ServerCalls.registerAndLogin(base, "13800000201");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject post(String path, String token, Map<String, String> params, String json) throws Exception {
        return ServerCalls.post(base, path, token, params, json);
    }

    private JsonObject post(String path, String... kv) throws Exception {
        JsonObject reply = post(path, token, form(kv), null);
        assertNotNull(path, reply);
        return reply;
    }

    private JsonObject postJson(String path, String json) throws Exception {
        JsonObject reply = post(path, token, form(), json);
        assertNotNull(path, reply);
        return reply;
    }

    private JsonArray list(String path, String... kv) throws Exception {
        JsonObject reply = post(path, kv);
        assertEquals(path, 200, code(reply));
        return reply.getAsJsonArray("data");
    }

    private JsonObject data(JsonObject reply) {
        assertEquals(reply.toString(), 200, code(reply));
        return reply.getAsJsonObject("data");
    }

    private static JsonObject byId(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private long owner(String name) throws Exception {
        return data(post("userInfo/stallsOwnerAdd", "name", name, "phone", "")).get("id").getAsLong();
    }

    private long customer(String name) throws Exception {
        return data(post("userInfo/stallsCustomerAdd", "name", name, "phone", "")).get("id").getAsLong();
    }

    private long vegetable(long ownerId, String name) throws Exception {
        return data(postJson("userInfo/vegetablesAdd", "{\"name\":\"" + name + "\",\"unit\":\"件\",\"stallsOwnerId\":" + ownerId
                + ",\"standardWeight\":10}")).get("id").getAsLong();
    }

    /** Posts a train of the owner with one vegetable (number pieces of 10 kg) as TrainAddActivity does. */
    private JsonObject addTrain(long ownerId, long vegetablesId, String trainNum, int number) throws Exception {
        return postJson("train/trainAdd", "{\"stallsOwnerId\":" + ownerId + ",\"carId\":0,\"trainNum\":\"" + trainNum
                + "\",\"weightMode\":0,\"trainVegetables\":[{\"vegetablesId\":" + vegetablesId + ",\"vegetablesName\":\"白菜\","
                + "\"vegetablesUnit\":\"件\",\"number\":" + number + ",\"weight\":" + (number * 10) + ",\"standardWeight\":10}]}");
    }

    /** A wholesale document as the adding screens post it: one row of number pieces at 2.5 a kg. */
    private String document(long customerId, long trainVegetablesId, int state, int number, double carMoney) {
        return "{\"stallsCustomerId\":" + customerId + ",\"state\":" + state + ",\"wesay\":0,\"weightMode\":0,\"carNum\":\"\","
                + "\"carMoney\":" + carMoney + ",\"remarks\":\"\",\"wholesaleVegetables\":[{\"trainVegetablesId\":" + trainVegetablesId
                + ",\"mode\":0,\"number\":" + number + ",\"netWeight\":" + (number * 10) + ",\"unitPrice\":2.5,\"money\":"
                + (number * 25) + ",\"weighMoney\":2,\"stallsPackageMoney\":1,\"ownerPackageMoney\":0}]}";
    }

    private JsonObject stockRow(long trainId) throws Exception {
        for (JsonElement e : list("train/findSellStockInfo")) {
            if (e.getAsJsonObject().get("trainId").getAsLong() == trainId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aPostedTrainIsFoundWithItsVegetables() throws Exception {
        long ownerId = owner("老李");
        long vegId = vegetable(ownerId, "白菜");
        assertEquals(200, code(addTrain(ownerId, vegId, "A1", 10)));
        // 同一车次号不能再开
        assertEquals(202, code(addTrain(ownerId, vegId, "A1", 5)));

        JsonArray selling = list("train/findSellTrain");
        assertEquals(1, selling.size());
        JsonObject train = selling.get(0).getAsJsonObject();
        assertEquals("A1", train.get("trainNum").getAsString());
        assertEquals("老李", train.get("stallsOwnerName").getAsString());
        assertEquals(2, train.get("state").getAsInt());

        JsonObject info = data(post("train/findSellTrainInfo", "trainId", train.get("id").getAsString()));
        JsonObject row = info.getAsJsonArray("trainVegetables").get(0).getAsJsonObject();
        assertEquals("白菜", row.get("vegetablesName").getAsString());
        assertEquals(10, row.get("number").getAsInt());
        assertEquals(0, row.get("sellNumber").getAsInt());
        assertEquals(100.0, row.get("weight").getAsDouble(), 0.001);
    }

    @Test
    public void sellingReducesStockAndFinishingOwesTheOwner() throws Exception {
        long ownerId = owner("老李");
        long trainId = data(addTrain(ownerId, vegetable(ownerId, "白菜"), "A2", 10)).get("id").getAsLong();
        long tvId = stockRow(trainId).get("id").getAsLong();
        long customerId = customer("张三");

        JsonObject added = data(postJson("wholesale/stockWholesaleAdd", document(customerId, tvId, 1, 4, 5)));
        assertFalse(added.get("documentNumber").getAsString().equals(""));
        // 100 货款 + 2 称费 + 1 包装 + 5 车费
        assertEquals(108.0, added.getAsJsonObject("stallsCustomer").get("money").getAsDouble(), 0.001);

        JsonObject row = stockRow(trainId);
        assertEquals(10, row.get("number").getAsInt());
        assertEquals(4, row.get("sellNumber").getAsInt());
        assertEquals("张三", row.getAsJsonArray("trainInfos").get(0).getAsJsonObject().get("customerName").getAsString());
        JsonObject stock = list("train/findStockVegetables").get(0).getAsJsonObject();
        assertEquals(6, stock.get("surplusNumber").getAsInt());
        assertEquals(4, stock.get("sellNumber").getAsInt());

        // 保存的单据不算卖出, 但车次不能结束
        JsonObject saved = data(postJson("wholesale/stockWholesaleAdd", document(customerId, tvId, 0, 3, 0)));
        assertEquals(4, stockRow(trainId).get("sellNumber").getAsInt());
        assertEquals(203, code(post("train/trainFinish", "trainId", "" + trainId, "rebate", "0", "agentCost", "10")));
        assertEquals(200, code(post("wholesale/stockSaveWholesaleRemove", "stockWholesaleId", saved.get("stockWholesaleId").getAsString())));
        assertEquals(0, list("wholesale/searchSaveStockWholesaleList").size());

        JsonObject total = data(post("train/findTrainOwnerTotalMoneyInfo", "trainId", "" + trainId));
        assertEquals(100.0, total.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(5.0, total.get("carMoney").getAsDouble(), 0.001);
        assertEquals(2.0, total.get("weighMoney").getAsDouble(), 0.001);

        JsonObject finished = data(post("train/trainFinish", "trainId", "" + trainId, "rebate", "0", "agentCost", "10"));
        assertEquals(90.0, finished.get("shouldPayment").getAsDouble(), 0.001);
        assertEquals(0, list("train/findSellTrain").size());
        assertEquals(1, list("train/findFinishTrain", "finishIndex", "0", "finishNum", "20", "stallsOwnerId", "-1",
                "trainNum", "", "startTime", "", "fendTime", "").size());
        assertEquals(90.0, byId(list("userInfo/findStallsOwner"), ownerId).get("money").getAsDouble(), 0.001);
        // 已完成车次上的货不能再批发
        assertEquals(202, code(postJson("wholesale/stockWholesaleAdd", document(customerId, tvId, 1, 1, 0))));
    }

    @Test
    public void aDocumentsArrearsAreItsTotalLessWhatWasCollected() throws Exception {
        long ownerId = owner("老李");
        long trainId = data(addTrain(ownerId, vegetable(ownerId, "白菜"), "A3", 10)).get("id").getAsLong();
        long tvId = stockRow(trainId).get("id").getAsLong();
        long customerId = customer("张三");
        long docId = data(postJson("wholesale/stockWholesaleAdd", document(customerId, tvId, 1, 4, 5))).get("stockWholesaleId").getAsLong();

        JsonObject doc = list("wholesale/searchConfirmStockWholesaleList", "salespersonId", "0", "customerName", "张",
                "startTime", "", "endTime", "", "index", "0", "num", "20").get(0).getAsJsonObject();
        assertEquals(docId, doc.get("id").getAsLong());
        assertEquals(108.0, doc.get("money").getAsDouble(), 0.001);
        assertEquals(108.0, doc.get("arrears").getAsDouble(), 0.001);

        // 收款 30, 优惠 8 记在这张单据在该车次的部分上
        long partId = list("wholesale/findWholesaleList", "trainId", "" + trainId).get(0).getAsJsonObject().get("id").getAsLong();
        long accountId = data(postJson("userInfo/capitalAccountAdd",
                "{\"name\":\"现金\",\"startMoney\":0,\"accountAscription\":1,\"accountType\":0,\"isRemove\":0}")).get("id").getAsLong();
        assertEquals(200, code(postJson("receivables/batchNowPaymentAdd", "[{\"wholesaleId\":" + partId
                + ",\"money\":30,\"discount\":8,\"capitalAccountId\":" + accountId + "}]")));

        assertEquals(70.0, data(post("wholesale/findStockWholesaleInfo", "stockWholesaleId", "" + docId)).get("arrears").getAsDouble(), 0.001);
        assertEquals(70.0, data(post("wholesale/findWholesaleInfo", "wholesaleId", "" + partId)).get("arrears").getAsDouble(), 0.001);
        assertEquals(70.0, byId(list("userInfo/findStallsCustomer"), customerId).get("money").getAsDouble(), 0.001);
        // 已有收款的单据不能删也不能改
        assertEquals(204, code(post("wholesale/stockConfirmWholesaleRemove", "stockWholesaleId", "" + docId)));
        JsonObject change = JsonParser.parseString(document(customerId, tvId, 1, 2, 0)).getAsJsonObject();
        change.addProperty("id", docId);
        assertEquals(204, code(postJson("wholesale/stockWholesaleUpdate", change.toString())));
    }

    @Test
    public void deletesRemove() throws Exception {
        long ownerId = owner("老李");
        long vegId = vegetable(ownerId, "白菜");
        long emptyTrain = data(addTrain(ownerId, vegId, "B1", 5)).get("id").getAsLong();
        long trainId = data(addTrain(ownerId, vegId, "B2", 10)).get("id").getAsLong();
        long tvId = stockRow(trainId).get("id").getAsLong();
        long customerId = customer("张三");

        long reserved = data(postJson("wholesale/stockWholesaleAdd", document(customerId, tvId, 2, 3, 0))).get("stockWholesaleId").getAsLong();
        assertEquals(1, list("wholesale/searchReserveStockWholesaleList").size());
        assertEquals(203, code(post("train/trainRemove", "trainId", "" + trainId)));
        assertEquals(200, code(post("wholesale/stockReserveWholesaleRemove", "stockWholesaleId", "" + reserved)));
        assertEquals(0, list("wholesale/searchReserveStockWholesaleList").size());
        assertEquals(211, code(post("wholesale/findStockWholesaleInfo", "stockWholesaleId", "" + reserved)));
        assertEquals(202, code(post("wholesale/stockReserveWholesaleRemove", "stockWholesaleId", "" + reserved)));
        assertEquals(0, list("wholesale/findWholesaleList", "trainId", "" + trainId).size());

        // 退菜: 加上后客户欠款少了, 删了又回来
        long confirmed = data(postJson("wholesale/stockWholesaleAdd", document(customerId, tvId, 1, 2, 0))).get("stockWholesaleId").getAsLong();
        assertEquals(53.0, byId(list("userInfo/findStallsCustomer"), customerId).get("money").getAsDouble(), 0.001);
        assertEquals(200, code(postJson("train/backVegetablesAdd", "{\"trainId\":" + trainId + ",\"stallsOwnerId\":" + ownerId
                + ",\"stallsCustomerId\":" + customerId + ",\"money\":13,\"remarks\":\"\"}")));
        JsonArray backs = list("train/backVegetables", "trainId", "" + trainId);
        assertEquals(1, backs.size());
        assertEquals(40.0, byId(list("userInfo/findStallsCustomer"), customerId).get("money").getAsDouble(), 0.001);
        assertEquals(200, code(post("train/removeBackVegetables", "backVegetablesId", backs.get(0).getAsJsonObject().get("id").getAsString())));
        assertEquals(0, list("train/backVegetables", "trainId", "" + trainId).size());
        assertEquals(200, code(post("wholesale/stockConfirmWholesaleRemove", "stockWholesaleId", "" + confirmed)));
        assertEquals(0, stockRow(trainId).get("sellNumber").getAsInt());
        assertEquals(0.0, byId(list("userInfo/findStallsCustomer"), customerId).get("money").getAsDouble(), 0.001);

        assertEquals(200, code(post("train/trainRemove", "trainId", "" + emptyTrain)));
        assertEquals(1, list("train/findSellTrain").size());
        assertNull(byId(list("train/findSellTrain"), emptyTrain));
    }

    @Test
    public void aSelfSupportTrainHoldsWhatItsPurchaseOrdersBought() throws Exception {
        long supplierId = data(post("userInfo/supplierAdd", "name", "果园", "phone", "")).get("id").getAsLong();
        long vegId = vegetable(0, "苹果");
        JsonObject reply = postJson("train/selfSupportAdd", "{\"supplierId\":" + supplierId + ",\"trainNum\":\"Z1\",\"weightMode\":0,"
                + "\"freightMoney\":10,\"otherMoney\":0,\"remarks\":\"\",\"vegetables\":[{\"vegetablesId\":" + vegId
                + ",\"vegetablesName\":\"苹果\",\"vegetablesUnit\":\"件\",\"number\":20,\"weight\":200,\"packageMoney\":0,"
                + "\"weighMoney\":0,\"mode\":0,\"money\":200}]}");
        JsonObject order = data(reply);
        assertEquals(210.0, order.get("money").getAsDouble(), 0.001);
        long trainId = order.get("trainId").getAsLong();

        JsonObject train = data(post("train/findSellTrainInfo", "trainId", "" + trainId));
        assertEquals(1, train.get("selfSupport").getAsInt());
        assertEquals(20, train.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("number").getAsInt());
        assertEquals(210.0, train.get("selfMoney").getAsDouble(), 0.001);
        assertEquals(210.0, byId(list("userInfo/findSupplier"), supplierId).get("money").getAsDouble(), 0.001);
        assertEquals(1, list("train/findPurchaseOrderList", "trainId", "" + trainId).size());

        assertEquals(200, code(post("train/purchaseOrderRemove", "purchaseOrderId", order.get("id").getAsString())));
        assertEquals(0, list("train/findPurchaseOrderList", "trainId", "" + trainId).size());
        assertEquals(0, data(post("train/findSellTrainInfo", "trainId", "" + trainId)).getAsJsonArray("trainVegetables").size());
        assertEquals(0.0, byId(list("userInfo/findSupplier"), supplierId).get("money").getAsDouble(), 0.001);
    }
}
