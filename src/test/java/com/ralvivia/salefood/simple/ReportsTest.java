/*
 * Checks the report screens against records made on the server after a login. sellAndCollect
 * creates a cash account, an owner, a customer and a train row, then a wholesale sale of 50 with
 * 30 paid and 5 discounted. The day-settlement test adds a rent receivable, a utility payment and
 * a loan, opens GoldInfoActivity, and reads the per-owner row and the labelled info blocks. The
 * customer test goes from the arrears screen to the customer's money info and reads its sums.
 * customerId is written by sellAndCollect, so that call must come before the customer's intent is
 * built.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.CustomerMoneyInfoActivity;
import com.ralvivia.salefood.simple.activity.GoldInfoActivity;
import com.ralvivia.salefood.simple.activity.ManyArrearsCollectionActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reports: the day settlement (日结) and a customer's account, whose sums follow the records. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private Application app;
    /**
     * Written by sellAndCollect and read afterwards when building the arrears screen's intent.
     */
    private long customerId;

    @Before
    public void stall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test runs logged in, so call can post with the stall's token.
        AppServer.login(app);
    }

    @Test
    public void theDaySettlementAddsUpTheDaysRecords() throws Exception {
        // Gives 50 sold, 30 collected and 5 let off for the one customer and owner.
        long accountId = sellAndCollect();
        // The receivable type is created first because the receivable refers to it by id.
        long rent = call("receivables/otherReceivablesTypeAdd", null, "name", "租金").getAsJsonObject().get("id").getAsLong();
        // A 20 receivable into the same cash account, dated now so it falls into the day's
        // settlement.
        call("receivables/otherReceivablesAdd", null, "accountId", "" + accountId, "typeId", "" + rent, "money", "20",
                "time", now(), "remarks", "");
        // A payment type is likewise needed by id before the 10 payment that uses it.
        long power = call("expend/otherPaymentTypeAdd", null, "name", "水电").getAsJsonObject().get("id").getAsLong();
        call("expend/otherPaymentAdd", null, "typeId", "" + power, "accountId", "" + accountId, "money", "10",
                "time", now(), "remarks", "");
        // A loan of 100 paid into the account.
        call("receivables/borrowMoneyAdd", null, "borrowName", "王五", "accountId", "" + accountId, "money", "100",
                "time", now(), "remarks", "");

        GoldInfoActivity gold = open(GoldInfoActivity.class, new Intent());
        LinearLayout owners = gold.findViewById(R.id.item1_layout);
        // Waits for the owner rows to load; only the one owner has sales, so exactly one row is
        // expected.
        assertTrue(AppServer.await(() -> owners.getChildCount() == 1));
        View owner = owners.getChildAt(0);
        assertEquals("张货主", text(owner, R.id.owner));
        assertEquals("50", text(owner, R.id.wholesale_money));
        // Collected now is the 30 paid, and new_money is 50 - 30 = 20.
        assertEquals("30", text(owner, R.id.now_money));
        assertEquals("20", text(owner, R.id.new_money));
        // 15 = 50 - 30 - 5: the discount is subtracted here, unlike in new_money.
        assertEquals("15", text(owner, R.id.money));
        View screen = gold.getWindow().getDecorView();
        // The bottom total equals the single owner's 15.
        assertEquals("15", text(screen, R.id.item_1_bottom_money));

        LinearLayout top = gold.findViewById(R.id.info_top);
        // Blocks are found by their label text through info, not by position, so their order on
        // screen does not matter.
        assertEquals("100", info(top, R.string.gold_info_borrow_money, R.id.money));
        assertEquals(String.format(app.getString(R.string.settle_borrow_money_info), "王五") + " 100",
                info(top, R.string.gold_info_borrow_money, R.id.info));
        assertEquals("20", info(top, R.string.gold_info_other_receivable, R.id.money));
        assertEquals("租金 20", info(top, R.string.gold_info_other_receivable, R.id.info));
        // The total under settle_total_get_money is 30, the customer payment; the 20 receivable
        // and 100 loan are not in it.
        assertEquals("30", info(top, R.string.settle_total_get_money, R.id.money));
        LinearLayout bottom = gold.findViewById(R.id.info_bottom);
        // The 10 utility payment is shown in the lower block with its type name.
        assertEquals("10", info(bottom, R.string.settle_other_payment, R.id.money));
        assertEquals("水电 10", info(bottom, R.string.settle_other_payment, R.id.info));
        // 结余 = 期初 0 + 档口账户收客户款 30 - 支出 10
        assertEquals("20", text(screen, R.id.balance));
    }

    @Test
    public void theCustomersAccountShowsWhatHeStillOwes() throws Exception {
        // Only the customer and sale from sellAndCollect are needed here.
        sellAndCollect();
        Intent intent = new Intent(app, ManyArrearsCollectionActivity.class);
        // Extras for the arrears screen: the customer's id from sellAndCollect and the name.
        intent.putExtra("stallsCustomerId", customerId);
        intent.putExtra("stallsCustomerName", "李客户");
        // right_bn_one starts the customer's money info screen, which is built from the intent it
        // recorded on the application.
        open(ManyArrearsCollectionActivity.class, intent).findViewById(R.id.right_bn_one).performClick();
        CustomerMoneyInfoActivity info = open(CustomerMoneyInfoActivity.class, shadowOf(app).getNextStartedActivity());
        View screen = info.getWindow().getDecorView();
        String should = String.format(app.getString(R.string.customer_money_info_should_money), "15");
        // Should-money is 15 = 50 - 30 - 5. It is awaited because it fills in after loading; the
        // other fields are read right after it.
        assertTrue(AppServer.await(() -> text(screen, R.id.should_money).equals(should)));
        assertEquals(String.format(app.getString(R.string.customer_money_info_wholesale_money), "50"), text(screen, R.id.wholesale_money));
        assertEquals(String.format(app.getString(R.string.customer_money_info_receivables_money), "30"), text(screen, R.id.receivables_money));
        assertEquals(String.format(app.getString(R.string.customer_money_info_discount_money), "5"), text(screen, R.id.discount_money));
    }

    // ---- helpers ----

    /** A cash account, a sale of 50 to 李客户 (customerId) on 张货主's train, 30 collected and 5 let off; returns the account. */
    private long sellAndCollect() throws Exception {
        // The cash account that the payment and all later money records go into.
        long accountId = AppServer.account("档口现金", 0, 1, 0);
        long ownerId = AppServer.add("stallsOwnerAdd", "张货主");
        customerId = AppServer.add("stallsCustomerAdd", "李客户");
        // The wholesale line refers to the train's vegetable row, so the id of that row, not of
        // the train, is taken from the reply.
        long rowId = call("train/trainAdd", "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"weightMode\":0,"
                + "\"trainVegetables\":[{\"vegetablesName\":\"白菜\",\"vegetablesUnit\":\"件\",\"number\":10,\"weight\":100}]}")
                .getAsJsonObject().getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
        // One line of 10 net weight for 50 to the customer; the reply gives the wholesale document
        // id.
        long docId = call("wholesale/stockWholesaleAdd", "{\"stallsCustomerId\":" + customerId + ",\"state\":1,"
                + "\"wholesaleVegetables\":[{\"trainVegetablesId\":" + rowId + ",\"number\":1,\"netWeight\":10,\"money\":50}]}")
                .getAsJsonObject().get("stockWholesaleId").getAsLong();
        // The payment is made against the sale's part from the arrears lookup, so that part's id
        // is fetched using the document id.
        long partId = call("receivables/findStockNowArrearsInfo", null, "stockWholesaleId", "" + docId).getAsJsonObject()
                .getAsJsonArray("wholesales").get(0).getAsJsonObject().get("id").getAsLong();
        // One batch entry: 30 paid into the cash account and 5 discounted.
        call("receivables/batchNowPaymentAdd", "[{\"wholesaleId\":" + partId + ",\"money\":30,\"discount\":5,\"capitalAccountId\":" + accountId + "}]");
        return accountId;
    }

    /** A text of the info block whose label is the given string. */
    private String info(LinearLayout blocks, int label, int id) {
        // Returns the wanted text from the first block whose label matches. If none matches it
        // throws, so a missing block fails with its label in the message.
        for (int i = 0; i < blocks.getChildCount(); i++) {
            if (text(blocks.getChildAt(i), R.id.label).equals(app.getString(label))) {
                return text(blocks.getChildAt(i), id);
            }
        }
        throw new AssertionError("no block " + app.getString(label));
    }

    private static String now() {
        // Local time in yyyy-MM-dd HH:mm:ss at the moment of the call, so each record is dated
        // today.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts to the market server with the logged-in token: a JSON body, or else the form kv; returns data. */
    private JsonElement call(String path, String json, String... kv) throws Exception {
        // The reply JSON is the assertion message, so a non-200 code shows the server's whole
        // answer. Only data is returned for callers to read ids from.
        JsonObject reply = AppServer.call(UrlUtil.BASE_URL + path, json, kv);
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.get("data");
    }
}
