/*
 * Drives the expense screens end to end against the market server and checks money moving out of a
 * stall cash account. setUp logs in and creates that account with 500 in it, and each test reads
 * its balance back through balance(). The first test adds an expense item, spends 35 under it,
 * then deletes the expense and sees the money return. The second charges 12 to a train and finds
 * it both on the account and on the train. The third leaves out a required field on each form and
 * checks that nothing changes.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.OwnerExpendAddActivity;
import com.ralvivia.salefood.simple.activity.PaymentExpendActivity;
import com.ralvivia.salefood.simple.activity.StallExpendActivity;
import com.ralvivia.salefood.simple.activity.StallExpendAddActivity;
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

/** The stall's own expenses under its expense items, and owner expenses charged to a selling train. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    private Application app;
    /**
     * The account made in setUp, which starts at 500; balance(accountId) is compared with 500
     * minus whatever a test spends.
     */
    private long accountId;

    @Before
    public void stall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        // Each test gets a new account, so the 465, 488 and 500 below are worked from this 500
        // alone.
        accountId = AppServer.account("档口现金", 500, 1, 0);
    }

    @Test
    public void aStallExpenseUnderANewItemLeavesTheAccountUntilDeleted() throws Exception {
        StallExpendActivity items = open(StallExpendActivity.class, new Intent());
        // right_bn on the items screen opens an input dialog for the new item's name; its positive
        // button submits it.
        items.findViewById(R.id.right_bn).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.view_input_content)).setText("水电");
        input.findViewById(R.id.view_input_positive).performClick();
        ListView itemList = items.findViewById(R.id.stall_expend_itme_list);
        // rows() is null until the list gets an adapter, so the null check must come before
        // getCount in each poll.
        assertTrue(AppServer.await(() -> rows(itemList) != null && rows(itemList).getCount() == 1));

        PaymentExpendActivity payments = open(PaymentExpendActivity.class, new Intent());
        payments.findViewById(R.id.right_bn).performClick();
        // The add screen is built from the intent the payments screen started, so it gets whatever
        // extras that screen put in.
        StallExpendAddActivity add = open(StallExpendAddActivity.class, shadowOf(app).getNextStartedActivity());
        // The spinner has an adapter only once the accounts have arrived; the form is filled only
        // after that.
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.funds_account)).getAdapter() != null));
        add.findViewById(R.id.stall_expend_item_layout).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog));
        // Row 0 is the only item, the one typed in above.
        pick(ShadowDialog.getLatestDialog(), 0);
        ((EditText) add.findViewById(R.id.stall_expend_money)).setText("35");
        ((EditText) add.findViewById(R.id.remarks)).setText("三月电费");
        add.findViewById(R.id.submit_bn).performClick();
        // The add screen finishes only after a successful save, so this wait also shows that the
        // server took the expense.
        assertTrue(AppServer.await(add::isFinishing));
        // 500 − 35 = 465.
        assertEquals(465, balance(accountId), 0.001);

        ListView list = payments.findViewById(R.id.stall_expend_list);
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        View row = rows(list).getView(0, null, list);
        assertEquals("水电", text(row, R.id.expend_items));
        assertEquals("35", text(row, R.id.money));
        // With a single row, the total shown on the payments screen equals that row's 35.
        assertEquals("35", text(payments.getWindow().getDecorView(), R.id.total_stalls_expends));
        row.findViewById(R.id.delete_bn).performClick();
        // Delete asks for confirmation first; the dialog's positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(() -> rows(list).getCount() == 0));
        // Removing the expense gives the 35 back, so the balance returns to 500.
        assertEquals(500, balance(accountId), 0.001);
    }

    @Test
    public void anOwnerExpenseIsChargedToTheSellingTrain() throws Exception {
        long ownerId = AppServer.add("stallsOwnerAdd", "张货主");
        // The owner and train are made straight through the API, so the train dialog below has
        // exactly one row, T1.
        long trainId = call("train/trainAdd", "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"weightMode\":0,"
                + "\"trainVegetables\":[{\"vegetablesName\":\"白菜\",\"vegetablesUnit\":\"件\",\"number\":10,\"weight\":100}]}")
                .getAsJsonObject().get("id").getAsLong();
        call("expend/ownerExpendTypeAdd", null, "name", "卸车费");

        PaymentExpendActivity payments = open(PaymentExpendActivity.class, new Intent());
        ((ViewGroup) payments.findViewById(R.id.tool_bar)).getChildAt(1).performClick();
        payments.findViewById(R.id.right_bn).performClick();
        OwnerExpendAddActivity add = open(OwnerExpendAddActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.funds_account)).getAdapter() != null));
        add.findViewById(R.id.owner_expend_cars_layout).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog));
        pick(ShadowDialog.getLatestDialog(), 0);
        assertEquals(String.format(app.getString(R.string.owner_cars_value), "张货主", "T1"),
                text(add.getWindow().getDecorView(), R.id.owner_expend_cars));
        // getLatestDialog still returns the train dialog after the next tap, so an instanceof
        // check alone would pass at once; comparing against this reference waits for the item
        // dialog itself.
        Dialog trainDialog = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.owner_expend_item_layout).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog
                && ShadowDialog.getLatestDialog() != trainDialog));
        pick(ShadowDialog.getLatestDialog(), 0);
        ((EditText) add.findViewById(R.id.owner_expend_money)).setText("12");
        add.findViewById(R.id.submit_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));

        // 500 − 12 = 488.
        assertEquals(488, balance(accountId), 0.001);
        // The same 12 shows up on the train as otherExpendMoney, so the charge reached both the
        // account and the train.
        assertEquals(12, call("train/findSellTrainInfo", null, "trainId", "" + trainId).getAsJsonObject()
                .get("otherExpendMoney").getAsDouble(), 0.001);
        ListView list = payments.findViewById(R.id.owner_expend_list);
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        View row = rows(list).getView(0, null, list);
        assertEquals(String.format(app.getString(R.string.owner_cars_value), "张货主", "T1"), text(row, R.id.owner_cars));
        assertEquals("卸车费", text(row, R.id.expend_item));
        assertEquals("12", text(row, R.id.money));
    }

    @Test
    public void anExpenseNeedsItsItemTrainAndAmount() throws Exception {
        // An item exists but is never picked, so the stall form fails only on the missing item.
        call("expend/otherPaymentTypeAdd", null, "name", "水电");
        StallExpendAddActivity stall = open(StallExpendAddActivity.class, new Intent());
        assertTrue(AppServer.await(() -> ((Spinner) stall.findViewById(R.id.funds_account)).getAdapter() != null));
        ((EditText) stall.findViewById(R.id.stall_expend_money)).setText("35");
        stall.findViewById(R.id.submit_bn).performClick();
        // The toast is read right after the click with no wait, so this check happens before any
        // request.
        assertEquals(app.getString(R.string.other_payment_type_err), toast());

        call("expend/ownerExpendTypeAdd", null, "name", "卸车费");
        OwnerExpendAddActivity owner = open(OwnerExpendAddActivity.class, new Intent());
        assertTrue(AppServer.await(() -> ((Spinner) owner.findViewById(R.id.funds_account)).getAdapter() != null));
        // The owner form gets an item and an amount but no train, so the train check is the one
        // that fails.
        owner.findViewById(R.id.owner_expend_item_layout).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog));
        pick(ShadowDialog.getLatestDialog(), 0);
        ((EditText) owner.findViewById(R.id.owner_expend_money)).setText("12");
        owner.findViewById(R.id.submit_bn).performClick();
        assertEquals(app.getString(R.string.owner_expend_train_err), toast());
        assertNull("nothing was sent", stall.findViewById(R.id.loadingImageView));
        assertNull("nothing was sent", owner.findViewById(R.id.loadingImageView));
        assertFalse(stall.isFinishing() || owner.isFinishing());
        // Neither refused form touched the account; it is still 500.
        assertEquals(500, balance(accountId), 0.001);
    }

    // ---- helpers ----

    private double balance(long id) throws Exception {
        // Scans every capital account the server returns for the matching id.
        for (JsonElement e : call("userInfo/findCapitalAccount", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject().get("money").getAsDouble();
            }
        }
        // An absent account fails the test instead of yielding some default balance.
        throw new AssertionError("no account " + id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // A ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers;
        // unwrapping it means getCount and getView(0, …) index data rows only. Returns null while
        // the list has no adapter.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Taps row n of a CustomListDialog's list. */
    private static void pick(Dialog dialog, int n) {
        ListView list = dialog.findViewById(R.id.view_list_dialog_list);
        // The row view is built from the adapter and passed with position n and id 0, so the
        // dialog's click listener sees position n.
        list.performItemClick(list.getAdapter().getView(n, null, list), n, 0);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first loads have begun.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the toast's own R.id.text view, so a toast must already have been
        // shown.
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Posts to the market server with the logged-in token: a JSON body, or else the form kv; returns data. */
    private JsonElement call(String path, String json, String... kv) throws Exception {
        JsonObject reply = AppServer.call(UrlUtil.BASE_URL + path, json, kv);
        // The whole reply is the failure message, so a non-200 code shows what the server
        // answered.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        // data may be an object or an array depending on the path; callers pick which.
        return reply.get("data");
    }
}
