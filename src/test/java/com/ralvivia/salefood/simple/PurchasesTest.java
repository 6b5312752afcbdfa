/*
 * Covers trains the stall buys for itself. Setup creates a supplier and a radish through the API.
 * The tests then buy a train on the self-support screen, add a second purchase order to an
 * existing train, and open a train from the income details. Each test checks the screens against
 * the server: stock on the train, the supplier's debt, the day's purchase totals and the profit on
 * selling part of the stock. Helpers drive the shared steps: picking a supplier from a list
 * dialog, adding a priced vegetable line and opening a train's purchase order.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.ChoiceSelfVegetableActivity;
import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.activity.MoneyInfoDetailedActivity;
import com.ralvivia.salefood.simple.activity.PurchaseOrderAddActivity;
import com.ralvivia.salefood.simple.activity.PurchaseOrderInfoActivity;
import com.ralvivia.salefood.simple.activity.PurchaseOrderSelectActivity;
import com.ralvivia.salefood.simple.activity.PurchaseOrderSettleActivity;
import com.ralvivia.salefood.simple.activity.PurchaseOrderUpdateActivity;
import com.ralvivia.salefood.simple.activity.ReceiveCarsActivity;
import com.ralvivia.salefood.simple.activity.SelfSalesProfitLossActivity;
import com.ralvivia.salefood.simple.activity.SelfSupportActivity;
import com.ralvivia.salefood.simple.activity.SellTrainInfoActivity;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The stall's own (self-support) trains: bought from suppliers by purchase orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    private Application app;
    private long supplierId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        // The supplier id is kept so supplier() can find its debt in the full supplier list.
        supplierId = call(UrlUtil.SUPPLIER_ADD_URL, null, "name", "张供应").getAsJsonObject("data").get("id").getAsLong();
        // The radish is the only vegetable created, so the picker grid holds one entry and
        // vegetablesId takes the first.
        call(UrlUtil.VEGETABLES_ADD_URL, "{\"name\":\"萝卜\",\"unit\":\"袋\",\"stallsOwnerId\":0}");
    }

    @Test
    public void aSelfSupportTrainIsBoughtListedAndOwedToTheSupplier() throws Exception {
        ReceiveCarsActivity cars = open(ReceiveCarsActivity.class, new Intent(app, ReceiveCarsActivity.class));
        cars.findViewById(R.id.right_bn).performClick();
        // The right button opens a popup menu; its second entry leads to the self-support purchase
        // screen.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.view_pop_list)).getChildAt(1).performClick();
        SelfSupportActivity buy = open(SelfSupportActivity.class, shadowOf(cars).getNextStartedActivity());
        buy.findViewById(R.id.supplier_bn).performClick();
        pick("张供应");
        ((EditText) buy.findViewById(R.id.tran_num)).setText("Z1");
        // 10 pieces weighing 100 kg at 2 per kg make 200; with 15 freight, the order total shows
        // 215.
        addLine(buy, "10", "100", "2");
        ((EditText) buy.findViewById(R.id.self_support_freight)).setText("15");
        assertEquals("215", text(buy, R.id.self_support_money));
        buy.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(buy::isFinishing));

        // 销售中列表里的自营车次, 它的采购单
        CustomListView sellList = (CustomListView) cars.findViewById(R.id.sell_list);
        // Waits for exactly one data row in the selling list, then reads it past any header views.
        assertTrue(AppServer.await(() -> rows(sellList) == 1));
        Train train = (Train) sellList.getAdapter().getItem(sellList.getHeaderViewsCount());
        assertEquals("Z1", train.getTrainNum());
        assertEquals(1, train.getSelfSupport());
        PurchaseOrderInfoActivity info = openOrder(train.getId());
        assertTrue(AppServer.await(() -> "215".equals(text(info, R.id.self_support_money))));
        assertEquals("张供应", text(info, R.id.supplier_edit));
        // The supplier is now owed the full 215, freight included.
        assertEquals(215, supplier().get("money").getAsDouble(), 0.001);

        // 改运费, 详情和供应商欠款跟着变
        info.findViewById(R.id.right_bn_one).performClick();
        // The order's first right button opens the edit screen; raising freight from 15 to 25
        // lifts both the order total and the supplier debt from 215 to 225.
        PurchaseOrderUpdateActivity update = open(PurchaseOrderUpdateActivity.class, shadowOf(info).getNextStartedActivity());
        ((EditText) update.findViewById(R.id.self_support_freight)).setText("25");
        update.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(update::isFinishing));
        assertTrue(AppServer.await(() -> "225".equals(text(info, R.id.self_support_money))));
        assertEquals(225, supplier().get("money").getAsDouble(), 0.001);
    }

    @Test
    public void anotherOrderAddsToTheTrainsStockAndTheDaysPurchases() throws Exception {
        // The train is created through the API with 10 pieces, 100 kg and 200 money, so the screen
        // starts from a known stock of 10.
        JsonObject order = call(UrlUtil.SELF_SUPPORT_ADD_URL, "{\"supplierId\":" + supplierId + ",\"trainNum\":\"Z2\",\"vegetables\":"
                + "[{\"vegetablesId\":" + vegetablesId() + ",\"number\":10,\"weight\":100,\"money\":200}]}").getAsJsonObject("data");
        long trainId = order.get("trainId").getAsLong();
        SellTrainInfoActivity info = open(SellTrainInfoActivity.class, new Intent(app, SellTrainInfoActivity.class).putExtra("trainId", trainId));
        TableLayout rows = (TableLayout) info.findViewById(R.id.vegetables_list);
        // The first table row is a header, so the vegetable's row is child 1.
        assertTrue(AppServer.await(() -> rows.getChildCount() == 2));
        assertEquals("10", ((TextView) rows.getChildAt(1).findViewById(R.id.surplus_number)).getText().toString());

        info.findViewById(R.id.purchase_order_add_bn).performClick();
        // The add screen is started for a result. The test opens it from that intent and later
        // hands the result back with receiveResult, after which the train screen shows the new
        // stock.
        Intent toAdd = shadowOf(info).getNextStartedActivityForResult().intent;
        PurchaseOrderAddActivity add = open(PurchaseOrderAddActivity.class, toAdd);
        add.findViewById(R.id.supplier_bn).performClick();
        pick("张供应");
        // 5 pieces and 50 kg at 1.2 per kg add 60 money, and stock rises from 10 to 15.
        addLine(add, "5", "50", "1.2");
        add.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));
        shadowOf(info).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        assertTrue(AppServer.await(() -> "15".equals(((TextView) rows.getChildAt(1).findViewById(R.id.surplus_number)).getText().toString())));

        // 采购统计 (首页进入): 今天从该供应商买的萝卜合计
        PurchaseOrderSettleActivity settle = open(PurchaseOrderSettleActivity.class, new Intent(app, PurchaseOrderSettleActivity.class));
        TableLayout list = (TableLayout) settle.findViewById(R.id.list);
        // The totals sit in the last of three rows: 10 plus 5 pieces gives 15, and 200 plus 60
        // money gives 260. The 260 is also what the supplier is owed.
        assertTrue(AppServer.await(() -> list.getChildCount() == 3));
        View foot = list.getChildAt(2);
        assertEquals("15", ((TextView) foot.findViewById(R.id.number)).getText().toString());
        assertEquals("260", ((TextView) foot.findViewById(R.id.money)).getText().toString());
        assertEquals(260, supplier().get("money").getAsDouble(), 0.001);

        // 卖出 50 kg 得 130; 首页收银页的自营盈亏: 130 − 1.73 (260/150) × 50 = 43.5
        long customerId = AppServer.add("stallsCustomerAdd", "李客户");
        // The only selling train is Z2, so its first vegetable row is the one being sold.
        long rowId = call(UrlUtil.FIND_SELL_TRAIN_URL, null).getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
        call(UrlUtil.STOCK_WHOLESALE_ADD_URL, "{\"stallsCustomerId\":" + customerId + ",\"state\":1,\"wesay\":1,\"wholesaleVegetables\":"
                + "[{\"trainVegetablesId\":" + rowId + ",\"mode\":0,\"number\":5,\"netWeight\":50,\"money\":130}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.view_tab_collection).performClick();
        home.findViewById(R.id.collection_content).findViewById(R.id.right_bn_three).performClick();
        SelfSalesProfitLossActivity profit = open(SelfSalesProfitLossActivity.class, shadowOf(home).getNextStartedActivity());
        // The expected 43.5 needs the cost per kg taken as 1.73 before multiplying by 50; the
        // unrounded cost would give about 43.33.
        assertTrue(AppServer.await(() -> "43.5".equals(text(profit, R.id.total_profit_loss))));
    }

    // ---- 帮助 ----

    /** From the train's screen (opened as the trains list does) to its first purchase order. */
    private PurchaseOrderInfoActivity openOrder(long trainId) throws Exception {
        SellTrainInfoActivity info = open(SellTrainInfoActivity.class, new Intent(app, SellTrainInfoActivity.class).putExtra("trainId", trainId));
        // Tapping only after the button turns visible keeps the click from landing before the
        // train has loaded.
        assertTrue(AppServer.await(() -> info.findViewById(R.id.purchase_order_select_bn).getVisibility() == View.VISIBLE));
        info.findViewById(R.id.purchase_order_select_bn).performClick();
        // The order list is opened from the for-result intent; one order exists, so its row sits
        // just after the header views.
        PurchaseOrderSelectActivity orders = open(PurchaseOrderSelectActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
        CustomListView list = (CustomListView) orders.findViewById(R.id.list);
        assertTrue(AppServer.await(() -> rows(list) == 1));
        // performItemClick takes an adapter position, and the adapter counts headers, hence the
        // header count as the position.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        return open(PurchaseOrderInfoActivity.class, shadowOf(orders).getNextStartedActivity());
    }

    /** Adds the radish on the self vegetable picker, then types its number, weight (kg) and price per kg in the row editor. */
    @Test
    public void aSelfSupportRowOfTheIncomeDetailsOpensItsTrain() throws Exception {
        long trainId = call(UrlUtil.SELF_SUPPORT_ADD_URL, "{\"supplierId\":" + supplierId + ",\"trainNum\":\"Z3\",\"vegetables\":"
                + "[{\"vegetablesId\":" + vegetablesId() + ",\"number\":10,\"weight\":100,\"money\":200}]}").getAsJsonObject("data").get("trainId").getAsLong();
        // The date range from 2000 to 2100 takes in today's purchase whatever the run date.
        MoneyInfoDetailedActivity detail = open(MoneyInfoDetailedActivity.class, new Intent(app, MoneyInfoDetailedActivity.class)
                .putExtra("startTime", "2000-01-01").putExtra("endTime", "2100-01-01"));
        TableLayout selfSupports = (TableLayout) detail.findViewById(R.id.self_support_list);
        // The row at child 1 is the train's purchase; tapping it must start the train screen with
        // this train's id.
        assertTrue(AppServer.await(() -> selfSupports.getChildCount() == 3));
        selfSupports.getChildAt(1).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(SellTrainInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(trainId, opened.getLongExtra("trainId", 0));
    }

    private void addLine(Activity order, String number, String weight, String price) throws Exception {
        TableLayout lines = (TableLayout) order.findViewById(R.id.vegetables_list);
        // The add button starts the self vegetable picker for a result; the picker is built from
        // that intent and its result is fed back to the order screen.
        lines.findViewById(R.id.add_vegetables).performClick();
        Intent toChoice = shadowOf(order).getNextStartedActivityForResult().intent;
        ChoiceSelfVegetableActivity choice = open(ChoiceSelfVegetableActivity.class, toChoice);
        GridLayout grid = (GridLayout) choice.findViewById(R.id.vegetable_info_layout);
        assertTrue(AppServer.await(() -> grid.getChildCount() == 1));
        // Tapping the single grid entry selects the radish, and the right button confirms the
        // choice.
        grid.getChildAt(0).performClick();
        choice.findViewById(R.id.right_bn).performClick();
        shadowOf(order).receiveResult(toChoice, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

        // The new line is the table's first child. Tapping it opens the row editor, where number,
        // weight and price are typed, and choose_confirm_bn saves them.
        lines.getChildAt(0).performClick();
        View editor = order.findViewById(R.id.self_support_weight_info);
        ((EditText) editor.findViewById(R.id.number)).setText(number);
        ((EditText) editor.findViewById(R.id.weight)).setText(weight);
        ((EditText) editor.findViewById(R.id.price)).setText(price);
        order.findViewById(R.id.choose_confirm_bn).performClick();
    }

    /** Waits for the list dialog to show the named entry and taps it. */
    private void pick(String name) throws Exception {
        // A one-element array lets the lambda record the matching position.
        int[] at = {-1};
        assertTrue(AppServer.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof CustomListDialog) || !d.isShowing()) {
                return false;
            }
            ListAdapter a = ((ListView) d.findViewById(R.id.view_list_dialog_list)).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                try {
                    // Items are matched by calling getNickName reflectively, so any item type with
                    // that method works. The last match wins, and a reflection failure fails the
                    // test.
                    if (name.equals(a.getItem(i).getClass().getMethod("getNickName").invoke(a.getItem(i)))) {
                        at[0] = i;
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            // Keeps waiting until the latest dialog is a showing list dialog that holds the name.
            return at[0] >= 0;
        }));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_list_dialog_list)).performItemClick(null, at[0], 0);
    }

    private long vegetablesId() throws Exception {
        // Takes the first vegetable in the server's list, which is the radish made in setup.
        return call(UrlUtil.FIND_ALL_VEGETABLES_URL, null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsLong();
    }

    private JsonObject supplier() throws Exception {
        for (JsonElement e : call(UrlUtil.FIND_SUPPLIER_URL, null).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("id").getAsLong() == supplierId) {
                return e.getAsJsonObject();
            }
        }
        // Returns null when the supplier is absent, so the caller's following get fails the test.
        return null;
    }

    private static int rows(CustomListView list) {
        // Returning -1 before an adapter is set keeps awaited count checks false; headers and
        // footers are taken off the adapter's count.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Posts to the stand-in with the session's token, as a JSON body or as a form (keys and values). */
    private JsonObject call(String url, String json, String... form) throws Exception {
        JsonObject reply = AppServer.call(url, json, form);
        // The whole reply is the message, so a non-200 code shows the server's answer.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply;
    }
}
