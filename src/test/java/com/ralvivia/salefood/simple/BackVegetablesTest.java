/*
 * Tests the screens for money given back to a customer on vegetables sold from a train, run under
 * Robolectric against the local server that AppServer starts. The @Before method logs in and
 * seeds, straight through the server, an owner, a customer, one vegetable, a train T1 carrying it,
 * and a sale of 4 units at 50 that leaves the customer owing 200. Each test reaches the back list
 * through the train screen via openBacks() and works that screen. It then checks the customer's
 * arrears and the train's totals by posting to the server.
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
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.BackVegetablesActivity;
import com.ralvivia.salefood.simple.activity.BackVegetablesAddActivity;
import com.ralvivia.salefood.simple.activity.SellTrainInfoActivity;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Money given back to a customer for vegetables brought back, on a train on sale. */
@RunWith(RobolectricTestRunner.class)
public class BackVegetablesTest {

    private Application app;
    /**
     * Id of train T1; it is the train screen's intent extra and the key for the server lookups.
     */
    private long trainId;
    /**
     * The customer whose arrears, the money field of customer(), the tests follow.
     */
    private long customerId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        // Each add replies with the new record under data; only its id is kept.
        long ownerId = call(UrlUtil.STALLS_OWNER_ADD_URL, null, "name", "王货主").getAsJsonObject("data").get("id").getAsLong();
        customerId = call(UrlUtil.STALLS_CUSTOMER_ADD_URL, null, "name", "李客户").getAsJsonObject("data").get("id").getAsLong();
        JsonObject veg = new JsonObject();
        veg.addProperty("name", "白菜");
        veg.addProperty("unit", "件");
        veg.addProperty("stallsOwnerId", ownerId);
        // The vegetable goes as a JSON body and belongs to the owner just added.
        long vegetablesId = call(UrlUtil.VEGETABLES_ADD_URL, veg.toString()).getAsJsonObject("data").get("id").getAsLong();
        // The train carries one row of that vegetable, 10 units weighing 200; the reply's data
        // holds the train together with its rows.
        JsonObject train = call(UrlUtil.TRAIN_ADD_URL, "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"trainVegetables\":"
                + "[{\"vegetablesId\":" + vegetablesId + ",\"number\":10,\"weight\":200}]}").getAsJsonObject("data");
        trainId = train.get("id").getAsLong();
        // 客户先买了 4 件, 每件 50 元
        long rowId = train.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
        // Sale against the train row's own id: 4 units at 50 each, money 4 × 50 = 200, so the
        // customer starts owing 200.
        call(UrlUtil.STOCK_WHOLESALE_ADD_URL, "{\"stallsCustomerId\":" + customerId + ",\"state\":1,\"wesay\":1,\"wholesaleVegetables\":"
                + "[{\"trainVegetablesId\":" + rowId + ",\"mode\":1,\"number\":4,\"numPrice\":50,\"money\":200}]}");
    }

    @Test
    public void moneyGivenBackIsListedAndTakenOffTheCustomersArrears() throws Exception {
        BackVegetablesActivity backs = openBacks();
        backs.findViewById(R.id.right_bn).performClick();
        // The add screen opens already filled with the train's owner and number.
        BackVegetablesAddActivity add = open(BackVegetablesAddActivity.class, shadowOf(backs).getNextStartedActivity());
        assertEquals("王货主", text(add, R.id.owner_name));
        assertEquals("T1", text(add, R.id.train_num));
        add.findViewById(R.id.customer_bn).performClick();
        pickCustomer("李客户");
        ((EditText) add.findViewById(R.id.money)).setText("30");
        ((EditText) add.findViewById(R.id.remarks)).setText("烂了两件");
        add.findViewById(R.id.submit_bn).performClick();
        // The add screen finishes only after the server has accepted the back.
        assertTrue(AppServer.await(add::isFinishing));

        CustomListView list = (CustomListView) backs.findViewById(R.id.list);
        // Expected total: the screen's label pattern filled with 30.
        String total = String.format(app.getString(R.string.back_vegetables_total_label), "30");
        assertTrue(AppServer.await(() -> total.equals(text(backs, R.id.total))));
        // Arrears drop to 200 - 30 = 170, and the train records backMoney 30 and shouldPayment 200
        // - 30 = 170.
        assertEquals(170, customer().get("money").getAsDouble(), 0.001);
        JsonObject train = call(UrlUtil.FIND_SELL_TRAIN_INFO_URL, null, "trainId", "" + trainId).getAsJsonObject("data");
        assertEquals(30, train.get("backMoney").getAsDouble(), 0.001);
        assertEquals(170, train.get("shouldPayment").getAsDouble(), 0.001);

        // 删除这笔退菜, 欠款恢复
        removeFirst(list);
        // After the removal, the total reads 0 and the customer owes the full 200 again.
        assertTrue(AppServer.await(() -> String.format(app.getString(R.string.back_vegetables_total_label), "0").equals(text(backs, R.id.total))));
        assertEquals(200, customer().get("money").getAsDouble(), 0.001);
    }

    @Test
    public void noMoneyIsRefusedOnTheScreen() throws Exception {
        BackVegetablesActivity backs = openBacks();
        backs.findViewById(R.id.right_bn).performClick();
        BackVegetablesAddActivity add = open(BackVegetablesAddActivity.class, shadowOf(backs).getNextStartedActivity());
        add.findViewById(R.id.customer_bn).performClick();
        pickCustomer("李客户");
        // Submitting with a customer but no money is stopped on the screen with a toast, and the
        // screen stays open.
        add.findViewById(R.id.submit_bn).performClick();
        assertEquals(app.getString(R.string.back_vegetables_add_money_not), toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aBackOnAFinishedTrainStays() throws Exception {
        // The back of 30 is added straight on the server, which leaves arrears at 170.
        call(UrlUtil.BACK_VEGETABLES_ADD_URL, "{\"trainId\":" + trainId + ",\"stallsCustomerId\":" + customerId + ",\"money\":30}");
        BackVegetablesActivity backs = openBacks();
        CustomListView list = (CustomListView) backs.findViewById(R.id.list);
        // Waits until the adapter holds more than the header and footer views, that is, until the
        // back row has loaded.
        assertTrue(AppServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // The train is finished only after the list has loaded, so the screen shows a row that the
        // server must now refuse to delete.
        call(UrlUtil.TRAIN_FINISH_URL, null, "trainId", "" + trainId);

        removeFirst(list);
        String refused = app.getString(R.string.not_sell_train);
        // toast() returns null until a toast appears, so the poll just reads false until the
        // refusal arrives.
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        // The back is still on the server and the arrears stay at 170.
        assertEquals(1, call(UrlUtil.BACK_VEGETABLES_URL, null, "trainId", "" + trainId).getAsJsonArray("data").size());
        assertEquals(170, customer().get("money").getAsDouble(), 0.001);
    }

    // ---- 帮助 ----

    /** Opens the train's screen as the trains list does, and from it the list of vegetables brought back. */
    private BackVegetablesActivity openBacks() throws Exception {
        // Opens the train screen with the trainId extra. Once T1 shows, the train's data has
        // arrived, and its second title-bar button leads to the back list.
        SellTrainInfoActivity info = open(SellTrainInfoActivity.class, new Intent(app, SellTrainInfoActivity.class).putExtra("trainId", trainId));
        assertTrue(AppServer.await(() -> "T1".equals(text(info, R.id.train_num))));
        info.findViewById(R.id.right_bn_two).performClick();
        return open(BackVegetablesActivity.class, shadowOf(info).getNextStartedActivity());
    }

    /** Taps the remove button of the list's first row and confirms. */
    private void removeFirst(CustomListView list) throws Exception {
        // Robolectric does not lay out list children by itself; populateItems builds them so
        // getChildAt can reach the first row after the headers.
        shadowOf(list).populateItems();
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.remove_bn).performClick();
        // The remove button must raise the confirm dialog; its positive button sends the delete.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
    }

    /** Waits for the customer dialog to list the customer and taps it. */
    private void pickCustomer(String name) throws Exception {
        // A one-element array lets the lambda record the matching position.
        int[] at = {-1};
        assertTrue(AppServer.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Until the customer dialog is showing, the condition stays false and await keeps
            // pumping the looper.
            if (!(d instanceof CustomListDialog) || !d.isShowing()) {
                return false;
            }
            ListAdapter a = ((ListView) d.findViewById(R.id.view_list_dialog_list)).getAdapter();
            // Scans every entry, so with duplicate names the last match wins; the adapter may
            // still be null while customers load.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (name.equals(((StallsCustomer) a.getItem(i)).getNickName())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_list_dialog_list)).performItemClick(null, at[0], 0);
    }

    /**
     * Finds the customer in the stall's customer list; it returns null if the customer is absent,
     * and a caller's get() then fails with a NullPointerException.
     */
    private JsonObject customer() throws Exception {
        for (JsonElement e : call(UrlUtil.FIND_STALLS_CUSTOMER_URL, null).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("id").getAsLong() == customerId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        // Returns null when no toast has been shown yet, so it can be polled.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * setup() brings the activity to resumed and visible, so its views can be clicked at once.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Posts to the stand-in with the session's token, as a JSON body or as a form (keys and values). */
    private JsonObject call(String url, String json, String... form) throws Exception {
        // url is the full address here, and the whole reply is returned after asserting code 200.
        JsonObject reply = AppServer.call(url, json, form);
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply;
    }
}
