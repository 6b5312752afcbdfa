/*
 * Drives the payment screens against AppServer. An opening debt is set through the API and a
 * payment is entered on the add screen. The test then checks the debt on the payment list, the
 * totals line, the person's account screen and the capital account balance. Finally it deletes the
 * payment from the query list and checks that every figure returns. Separate tests cover a refused
 * empty or zero amount and a failing list request.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.OwnerMoneyInfoActivity;
import com.ralvivia.salefood.simple.activity.OwnerPaymentAddActivity;
import com.ralvivia.salefood.simple.activity.OwnerPaymentQueryActivity;
import com.ralvivia.salefood.simple.activity.PaymentExpendActivity;
import com.ralvivia.salefood.simple.activity.SupplierMoneyInfoActivity;
import com.ralvivia.salefood.simple.activity.SuppliersPaymentAddActivity;
import com.ralvivia.salefood.simple.activity.SuppliersPaymentQueryActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying owners what their goods made and suppliers what was bought from them: what is owed drops, on the lists and their accounts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private Application app;
    /**
     * Ids of the two capital accounts created in setup, each starting at 500; balance reads them
     * back by id.
     */
    private long bossAccountId;
    private long stallAccountId;

    @Before
    public void stall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        bossAccountId = AppServer.account("老板现金", 500, 0, 0);
        // Only the third argument differs from the line above; the tests expect owner payments to
        // come out of the first account and supplier payments out of the second.
        stallAccountId = AppServer.account("档口现金", 500, 1, 0);
    }

    @Test
    public void payingAnOwnerLowersWhatHeIsOwedUntilThePaymentIsDeleted() throws Exception {
        long ownerId = AppServer.add("stallsOwnerAdd", "张货主");
        // Sets the owner's starting debt to 200 through the API, so the list shows one row without
        // any sales.
        call("userInfo/updateOwnerStartMoney", null, "stallsOwnerId", "" + ownerId, "startMoney", "200");
        PaymentExpendActivity payments = open(PaymentExpendActivity.class, new Intent());
        LinearLayout owners = payments.findViewById(R.id.owner_payment_list);
        // Rows arrive after a server load, so each check goes through AppServer.await and asserts
        // that the condition came true.
        assertTrue(AppServer.await(() -> owners.getChildCount() == 1));
        assertEquals("200元", text(owners.getChildAt(0), R.id.debt));
        owners.getChildAt(0).findViewById(R.id.owner_payment_bn).performClick();

        // The row's pay button starts the add screen; since Robolectric only records the intent,
        // the screen is built here from it.
        OwnerPaymentAddActivity add = open(OwnerPaymentAddActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("张货主", text(add.getWindow().getDecorView(), R.id.owner));
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.payment_account)).getAdapter() != null));
        ((EditText) add.findViewById(R.id.payment_money)).setText("80");
        // The unpaid figure updates on screen as the amount is typed: 200 owed minus 80 typed
        // gives 120.
        assertEquals("120元", text(add.getWindow().getDecorView(), R.id.non_payment_money));
        ((EditText) add.findViewById(R.id.remarks)).setText("三月货款");
        add.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));

        // The row refreshes after the add screen closes, and the boss account drops by the 80
        // paid, from 500 to 420.
        assertTrue(AppServer.await(() -> text(owners.getChildAt(0), R.id.debt).equals("120元")));
        assertEquals(String.format(app.getString(R.string.owner_payment_total_info), "1", "120"),
                text(payments.getWindow().getDecorView(), R.id.owner_payment_total_info));
        assertEquals(420, balance(bossAccountId), 0.001);
        // Tapping the row itself, not its button, opens the owner's account screen, which should
        // show 120 still owed and 80 paid.
        owners.getChildAt(0).performClick();
        OwnerMoneyInfoActivity account = open(OwnerMoneyInfoActivity.class, shadowOf(app).getNextStartedActivity());
        View accountScreen = account.getWindow().getDecorView();
        String should = String.format(app.getString(R.string.owner_money_info_should_money), "120");
        assertTrue(AppServer.await(() -> text(accountScreen, R.id.should_money).equals(should)));
        assertEquals(String.format(app.getString(R.string.owner_money_info_payment_money), "80"), text(accountScreen, R.id.payment_money));

        payments.findViewById(R.id.owner_payment_query_bn).performClick();
        OwnerPaymentQueryActivity query = open(OwnerPaymentQueryActivity.class, shadowOf(app).getNextStartedActivity());
        ListView list = query.findViewById(R.id.owner_payment_list);
        // rows gives null until an adapter is set, so that check comes first.
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        View row = rows(list).getView(0, null, list);
        assertEquals("80", text(row, R.id.money));
        assertEquals("老板现金", text(row, R.id.expend_account));
        row.findViewById(R.id.delete_bn).performClick();
        // Deleting asks for confirmation in a dialog; its positive button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(() -> rows(list).getCount() == 0));
        // The debt goes back to 200 and the account back to 500, so the payment is fully undone.
        assertTrue(AppServer.await(() -> text(owners.getChildAt(0), R.id.debt).equals("200元")));
        assertEquals(500, balance(bossAccountId), 0.001);
    }

    @Test
    public void payingASupplierLowersWhatHeIsOwedUntilThePaymentIsDeleted() throws Exception {
        long supplierId = AppServer.add("supplierAdd", "王供应");
        call("userInfo/updateSupplierStartMoney", null, "supplierId", "" + supplierId, "startMoney", "300");
        PaymentExpendActivity payments = open(PaymentExpendActivity.class, new Intent());
        LinearLayout suppliers = payments.findViewById(R.id.suppliers_payment_list);
        assertTrue(AppServer.await(() -> suppliers.getChildCount() == 1));
        assertEquals("300元", text(suppliers.getChildAt(0), R.id.debt));
        suppliers.getChildAt(0).findViewById(R.id.supplier_payment_bn).performClick();

        SuppliersPaymentAddActivity add = open(SuppliersPaymentAddActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.payment_account)).getAdapter() != null));
        ((EditText) add.findViewById(R.id.payment_money)).setText("120.5");
        // Decimals carry through: 300 minus 120.5 gives 179.5, and the stall account drops from
        // 500 to 379.5.
        assertEquals("179.5元", text(add.getWindow().getDecorView(), R.id.non_payment_money));
        add.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));

        assertTrue(AppServer.await(() -> text(suppliers.getChildAt(0), R.id.debt).equals("179.5元")));
        assertEquals(379.5, balance(stallAccountId), 0.001);
        suppliers.getChildAt(0).performClick();
        SupplierMoneyInfoActivity account = open(SupplierMoneyInfoActivity.class, shadowOf(app).getNextStartedActivity());
        View accountScreen = account.getWindow().getDecorView();
        String should = String.format(app.getString(R.string.supplier_money_info_should_money), "179.5");
        assertTrue(AppServer.await(() -> text(accountScreen, R.id.should_money).equals(should)));
        assertEquals(String.format(app.getString(R.string.supplier_money_info_payment_money), "120.5"), text(accountScreen, R.id.payment_money));

        payments.findViewById(R.id.suppliers_payment_query_bn).performClick();
        SuppliersPaymentQueryActivity query = open(SuppliersPaymentQueryActivity.class, shadowOf(app).getNextStartedActivity());
        ListView list = query.findViewById(R.id.suppliers_payment_list);
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        View row = rows(list).getView(0, null, list);
        assertEquals("王供应", text(row, R.id.supplier));
        assertEquals("档口现金", text(row, R.id.expend_account));
        row.findViewById(R.id.delete_bn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(() -> rows(list).getCount() == 0));
        assertTrue(AppServer.await(() -> text(suppliers.getChildAt(0), R.id.debt).equals("300元")));
        assertEquals(500, balance(stallAccountId), 0.001);
    }

    @Test
    public void aPaymentWithoutAnAmountIsRefused() throws Exception {
        long ownerId = AppServer.add("stallsOwnerAdd", "张货主");
        Intent intent = new Intent(app, OwnerPaymentAddActivity.class);
        intent.putExtra("stallsOwnerId", ownerId);
        intent.putExtra("stallsOwnerName", "张货主");
        // The add screen is opened directly with the extras the list would pass: id, name and the
        // 200 owed as a double.
        intent.putExtra("money", 200d);
        OwnerPaymentAddActivity add = open(OwnerPaymentAddActivity.class, intent);
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.payment_account)).getAdapter() != null));
        add.findViewById(R.id.confirm_bn).performClick();
        // An empty amount and an amount of 0 both give the same error toast.
        assertEquals(app.getString(R.string.owner_payment_money_err), toast());
        ((EditText) add.findViewById(R.id.payment_money)).setText("0");
        add.findViewById(R.id.confirm_bn).performClick();
        assertEquals(app.getString(R.string.owner_payment_money_err), toast());
        // The test reads the absence of the loading view, with the screen still open and the
        // balance at 500, as proof that nothing was sent.
        assertNull("nothing was sent", add.findViewById(R.id.loadingImageView));
        assertFalse(add.isFinishing());
        assertEquals(500, balance(bossAccountId), 0.001);
    }

    @Test
    public void aSupplierAccountWhosePaymentsFailToLoadSaysSo() throws Exception {
        String url = UrlUtil.SUPPLIER_PAYMENT_LIST_URL;
        // The static list URL is pointed at a path the server has no list for, and restored in
        // finally because the field outlives this test.
        UrlUtil.SUPPLIER_PAYMENT_LIST_URL = UrlUtil.BASE_URL + "expend/noSuchList";
        try {
            Intent intent = new Intent(app, SupplierMoneyInfoActivity.class).putExtra("supplierId", AppServer.add("supplierAdd", "王供应"));
            SupplierMoneyInfoActivity account = open(SupplierMoneyInfoActivity.class, intent);
            TextView refreshed = account.findViewById(R.id.payment_list).findViewById(R.id.view_list_head_time);
            assertTrue(AppServer.await(() -> ShadowToast.getLatestToast() != null));
            assertEquals(app.getString(R.string.net_err), toast());
            // Even after the failed load the list header's refresh time is filled in.
            assertFalse(refreshed.getText().toString().isEmpty());
        } finally {
            UrlUtil.SUPPLIER_PAYMENT_LIST_URL = url;
        }
    }

    // ---- helpers ----

    private double balance(long id) throws Exception {
        // Scans every capital account for the id and returns its money; an id missing from the
        // reply fails the test.
        for (JsonElement e : call("userInfo/findCapitalAccount", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject().get("money").getAsDouble();
            }
        }
        throw new AssertionError("no account " + id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // A list with header views wraps its adapter; unwrapping it makes counts and getView cover
        // data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry their text in a TextView with id text inside their own view, so
        // it is read from there.
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Posts to the market server with the logged-in token: a JSON body, or else the form kv; returns data. */
    private JsonElement call(String path, String json, String... kv) throws Exception {
        JsonObject reply = AppServer.call(UrlUtil.BASE_URL + path, json, kv);
        // The whole reply is the assert message, so a non-200 code shows what the server answered.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.get("data");
    }
}
