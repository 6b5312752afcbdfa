/*
 * Logs in and creates a cash account 现金 with a balance of 100 for every test. The first test adds
 * the item 租金 in a dialog, then records 20 under it, which raises the account to 120 and lists the
 * entry. The second test shows that submitting without an item, and then with an amount of 0, each
 * gives its own toast and leaves the balance at 100. The third test places a document of 50 on
 * credit, pays 30 with a discount of 5, finds that payment through the query screen, and deletes
 * it from the detail screen. The delete restores the arrears to 50 and the balance to 100. Server
 * state is read back through arrears and balance; the rows helper unwraps header adapters so list
 * counts leave out headers.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.CollectionInfoActivity;
import com.ralvivia.salefood.simple.activity.CollectionItemActivity;
import com.ralvivia.salefood.simple.activity.CollectionMoneyActivity;
import com.ralvivia.salefood.simple.activity.CollectionQueryActivity;
import com.ralvivia.salefood.simple.activity.OtherCollectionAddActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Other receivables and their items, and the query of what customers paid with its detail. */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesTest {

    private Application app;
    /**
     * The cash account every test reads its balance from.
     */
    private long accountId;

    @Before
    public void stall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        // The balance of 100 is the base that the later checks of 120 and 100 compare against.
        accountId = AppServer.account("现金", 100, 1, 0);
    }

    @Test
    public void anOtherReceivableUnderANewItemGoesIntoTheAccount() throws Exception {
        CollectionItemActivity items = open(CollectionItemActivity.class, new Intent());
        // The right-hand button opens an input dialog, and its positive button creates the item
        // named in it.
        items.findViewById(R.id.right_bn).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.view_input_content)).setText("租金");
        input.findViewById(R.id.view_input_positive).performClick();
        ListView itemList = items.findViewById(R.id.stalls_collection_list);
        assertTrue(AppServer.await(() -> rows(itemList) != null && rows(itemList).getCount() == 1));

        CollectionMoneyActivity home = open(CollectionMoneyActivity.class, new Intent());
        home.findViewById(R.id.right_bn_add).performClick();
        // The add screen is started with startActivity, so its intent is taken from the
        // application's started-activity queue.
        OtherCollectionAddActivity add = open(OtherCollectionAddActivity.class, shadowOf(app).getNextStartedActivity());
        // The account spinner gets an adapter only once the accounts have loaded, and submitting
        // before that would have no account.
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.funds_account)).getAdapter() != null));
        add.findViewById(R.id.other_collection_item_layout).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog));
        // Row 0 is 租金, the only item created so far.
        pick(ShadowDialog.getLatestDialog(), 0);
        assertEquals("租金", ((TextView) add.findViewById(R.id.other_collection_item)).getText().toString());
        ((EditText) add.findViewById(R.id.amount_received)).setText("20");
        ((EditText) add.findViewById(R.id.remarks)).setText("三月");
        add.findViewById(R.id.submit_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));

        // 100 plus the 20 received gives 120.
        assertEquals(120, balance(accountId), 0.001);
        ListView others = home.findViewById(R.id.other_money_list);
        assertTrue(AppServer.await(() -> rows(others) != null && rows(others).getCount() == 1));
        View row = rows(others).getView(0, null, others);
        assertEquals("租金", ((TextView) row.findViewById(R.id.collection_items)).getText().toString());
        assertEquals("20", ((TextView) row.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void anOtherReceivableNeedsAnItemAndAnAmount() throws Exception {
        // The item is created straight on the server, so the pick dialog has a row without going
        // through the items screen.
        call("receivables/otherReceivablesTypeAdd", null, "name", "租金");
        OtherCollectionAddActivity add = open(OtherCollectionAddActivity.class, new Intent());
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.funds_account)).getAdapter() != null));
        ((EditText) add.findViewById(R.id.amount_received)).setText("20");
        add.findViewById(R.id.submit_bn).performClick();
        // With no item picked, the item error shows even though an amount is filled in.
        assertEquals(app.getString(R.string.other_receivables_type_err), toast());

        add.findViewById(R.id.other_collection_item_layout).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog));
        pick(ShadowDialog.getLatestDialog(), 0);
        ((EditText) add.findViewById(R.id.amount_received)).setText("0");
        add.findViewById(R.id.submit_bn).performClick();
        assertEquals(app.getString(R.string.other_receivables_money_err), toast());
        assertFalse(add.isFinishing());
        // The balance still at 100 confirms that neither attempt was sent.
        assertEquals(100, balance(accountId), 0.001);
    }

    @Test
    public void aPaymentFoundByTheQueryCanBeDeletedFromItsDetail() throws Exception {
        long ownerId = AppServer.add("stallsOwnerAdd", "张货主");
        long customerId = AppServer.add("stallsCustomerAdd", "李客户");
        // The train line names its vegetable instead of giving an id; call returns data directly,
        // so the row id is read from data.trainVegetables.
        long rowId = call("train/trainAdd", "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"weightMode\":0,"
                + "\"trainVegetables\":[{\"vegetablesName\":\"白菜\",\"vegetablesUnit\":\"件\",\"number\":10,\"weight\":100}]}")
                .getAsJsonObject().getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
        // One piece, net 10, money 50; the document's arrears start at 50.
        long docId = call("wholesale/stockWholesaleAdd", "{\"stallsCustomerId\":" + customerId + ",\"state\":1,"
                + "\"wholesaleVegetables\":[{\"trainVegetablesId\":" + rowId + ",\"number\":1,\"netWeight\":10,\"money\":50}]}")
                .getAsJsonObject().get("stockWholesaleId").getAsLong();
        // The payment goes to a part of the document, not to the document itself; the first part's
        // id is taken from the arrears detail.
        long partId = call("receivables/findStockNowArrearsInfo", null, "stockWholesaleId", "" + docId).getAsJsonObject()
                .getAsJsonArray("wholesales").get(0).getAsJsonObject().get("id").getAsLong();
        call("receivables/batchNowPaymentAdd", "[{\"wholesaleId\":" + partId + ",\"money\":30,\"discount\":5,\"capitalAccountId\":" + accountId + "}]");
        // 50 − 30 paid − 5 discount leaves 15.
        assertEquals(15, arrears(docId), 0.001);

        CollectionMoneyActivity home = open(CollectionMoneyActivity.class, new Intent());
        home.findViewById(R.id.right_bn_three).performClick();
        CollectionQueryActivity query = open(CollectionQueryActivity.class, shadowOf(app).getNextStartedActivity());
        ListView payments = query.findViewById(R.id.now_money_query_list);
        assertTrue(AppServer.await(() -> rows(payments) != null && rows(payments).getCount() == 1));
        View row = rows(payments).getView(0, null, payments);
        assertEquals("李客户", ((TextView) row.findViewById(R.id.customer)).getText().toString());
        // The row shows the 30 actually collected; the discount is shown separately on the detail
        // screen.
        assertEquals("30", ((TextView) row.findViewById(R.id.really_collection)).getText().toString());
        // The click position is offset by the header count, as with the other lists.
        payments.performItemClick(row, payments.getHeaderViewsCount(), 0);

        CollectionInfoActivity info = open(CollectionInfoActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("张货主", ((TextView) info.findViewById(R.id.owner)).getText().toString());
        assertEquals("现金", ((TextView) info.findViewById(R.id.collection_account)).getText().toString());
        assertEquals("5", ((TextView) info.findViewById(R.id.discount_mount_money)).getText().toString());
        // The first right-hand button deletes the payment after the dialog is confirmed.
        info.findViewById(R.id.right_bn_one).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(info::isFinishing));

        // Deleting the payment restores both the document's full 50 and the account's 100.
        assertEquals(50, arrears(docId), 0.001);
        assertEquals(100, balance(accountId), 0.001);
        // The query list refreshes once the detail screen finishes and ends up empty.
        assertTrue(AppServer.await(() -> rows(payments).getCount() == 0));
    }

    // ---- helpers ----

    private double arrears(long docId) throws Exception {
        // Scans every document on arrears and fails if docId is not among them.
        for (JsonElement e : call("receivables/findStockNowArrears", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == docId) {
                return e.getAsJsonObject().get("arrears").getAsDouble();
            }
        }
        throw new AssertionError("no document " + docId);
    }

    private double balance(long id) throws Exception {
        // Scans every capital account and fails if the id is not among them.
        for (JsonElement e : call("userInfo/findCapitalAccount", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject().get("money").getAsDouble();
            }
        }
        throw new AssertionError("no account " + id);
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // Lists with headers or footers hand back a HeaderViewListAdapter, so the inner adapter is
        // unwrapped to count and render data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Taps row n of a CustomListDialog's list. */
    private static void pick(Dialog dialog, int n) {
        ListView list = dialog.findViewById(R.id.view_list_dialog_list);
        // The row view is built from the adapter so the click carries a real view at position n.
        list.performItemClick(list.getAdapter().getView(n, null, list), n, 0);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Posts to the market server with the logged-in token: a JSON body, or else the form kv; returns data. */
    private JsonElement call(String path, String json, String... kv) throws Exception {
        // Paths are relative and get BASE_URL prefixed; only the data part of the reply is
        // returned, so callers read it as an object or an array directly.
        JsonObject reply = AppServer.call(UrlUtil.BASE_URL + path, json, kv);
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.get("data");
    }
}
