/*
 * Builds a self-support train through server calls: supplier 张供应 supplies 10 bags of 萝卜, and 萝卜丝
 * (in boxes) is registered as the finished good. The first test fills a process order in the UI: 4
 * bags of raw radish go in, 8 boxes of shredded radish come out, with 30 in process money and 10
 * in package money. It confirms the order and feeds the result back to the train screen, then
 * checks the stock and the train's process money. Finally it deletes the order through its list
 * and detail screens and checks that the stock comes back. The second test shows that an order
 * without process money is neither sent nor closed. Robolectric does not pass results between
 * screens on its own, so each step takes the intent the previous screen started, builds that
 * screen, and returns the result with receiveResult. toAdd keeps the first intent so the train
 * screen can match its result.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.ChoiceSelfVegetableActivity;
import com.ralvivia.salefood.simple.activity.ChoiceTrainVegetableActivity;
import com.ralvivia.salefood.simple.activity.ProcessDocumentAddActivity;
import com.ralvivia.salefood.simple.activity.ProcessDocumentInfoActivity;
import com.ralvivia.salefood.simple.activity.ProcessDocumentListActivity;
import com.ralvivia.salefood.simple.activity.SellTrainInfoActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Process orders on a self-support train: raw goods used up, finished goods made, and what it cost. */
@RunWith(RobolectricTestRunner.class)
public class ProcessOrdersTest {

    private Application app;
    /**
     * Id of the self-support train, read from data.trainId of the add reply and passed to every
     * screen and query.
     */
    private long trainId;
    /** How the train screen opened the process order screen (for its result). */
    private Intent toAdd;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        long supplierId = call(UrlUtil.SUPPLIER_ADD_URL, null, "name", "张供应").getAsJsonObject("data").get("id").getAsLong();
        // Only the raw vegetable's id is needed for the train; the finished one is later found by
        // its name in the picking grid.
        long rawId = call(UrlUtil.VEGETABLES_ADD_URL, "{\"name\":\"萝卜\",\"unit\":\"袋\",\"stallsOwnerId\":0}")
                .getAsJsonObject("data").get("id").getAsLong();
        call(UrlUtil.VEGETABLES_ADD_URL, "{\"name\":\"萝卜丝\",\"unit\":\"盒\",\"stallsOwnerId\":0}");
        // The train starts with 10 bags of raw radish, weighing 100 and costing 200, which is
        // where the surplus of 10 and later 6 comes from.
        trainId = call(UrlUtil.SELF_SUPPORT_ADD_URL, "{\"supplierId\":" + supplierId + ",\"trainNum\":\"Z1\",\"vegetables\":"
                + "[{\"vegetablesId\":" + rawId + ",\"number\":10,\"weight\":100,\"money\":200}]}").getAsJsonObject("data").get("trainId").getAsLong();
    }

    @Test
    public void aProcessOrderTurnsRawGoodsIntoFinishedOnesAndCanBeRemoved() throws Exception {
        SellTrainInfoActivity info = openTrain();
        ProcessDocumentAddActivity add = openAdd(info);
        ((EditText) add.findViewById(R.id.process_money)).setText("30");
        ((EditText) add.findViewById(R.id.package_money)).setText("10");
        // The screen adds the two charges itself: 30 + 10 = 40.
        assertEquals("40", text(add, R.id.total_money));
        add.findViewById(R.id.confirm_bn).performClick();
        // The add screen finishes only after the server accepts the order, so waiting on
        // isFinishing waits for that reply.
        assertTrue(AppServer.await(add::isFinishing));
        // Returns the add screen's result code, with no data, to the train screen under the intent
        // it started, so the train screen can reload.
        shadowOf(info).receiveResult(toAdd, shadowOf(add).getResultCode(), null);

        // 车次重新加载: 萝卜剩 6, 新出 8 盒萝卜丝; 加工费计入车次
        TableLayout rows = (TableLayout) info.findViewById(R.id.vegetables_list);
        // Three rows: the header plus one row for each vegetable; the shredded radish row appears
        // only after the order is processed.
        assertTrue(AppServer.await(() -> rows.getChildCount() == 3));
        // 10 bags less the 4 used leaves 6.
        assertEquals("6", surplus(rows, "萝卜"));
        assertEquals("8", surplus(rows, "萝卜丝"));
        // The server stores the sum of the two charges as the train's process money.
        assertEquals(40, call(UrlUtil.FIND_SELL_TRAIN_INFO_URL, null, "trainId", "" + trainId)
                .getAsJsonObject("data").get("processMoney").getAsDouble(), 0.001);

        // 加工单列表 -> 详情 -> 删除, 库存复原
        info.findViewById(R.id.process_select_bn).performClick();
        // The list is started for a result, so its intent is taken from the train screen's
        // started-for-result queue.
        ProcessDocumentListActivity list = open(ProcessDocumentListActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
        CustomListView orders = (CustomListView) list.findViewById(R.id.list_my);
        // The adapter count includes header and footer views, so they are subtracted to count only
        // real orders.
        assertTrue(AppServer.await(() -> orders.getAdapter() != null
                && orders.getAdapter().getCount() - orders.getHeaderViewsCount() - orders.getFooterViewsCount() == 1));
        // List positions include headers, so the first order sits at position
        // getHeaderViewsCount().
        orders.performItemClick(null, orders.getHeaderViewsCount(), 0);
        ProcessDocumentInfoActivity doc = open(ProcessDocumentInfoActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(AppServer.await(() -> "40".equals(text(doc, R.id.total_money))));
        assertEquals("30", text(doc, R.id.process_money));
        // The third right-hand button asks to delete; the deletion is sent only once the
        // CustomDialog's positive button is tapped.
        doc.findViewById(R.id.right_bn_three).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(doc::isFinishing));
        // The table drops back to the header and the raw row, and the 4 bags return for a surplus
        // of 10.
        assertTrue(AppServer.await(() -> rows.getChildCount() == 2 && "10".equals(surplus(rows, "萝卜"))));
    }

    @Test
    public void anOrderWithoutProcessMoneyIsNotSent() throws Exception {
        ProcessDocumentAddActivity add = openAdd(openTrain());
        add.findViewById(R.id.confirm_bn).performClick();
        // The expected toast is the missing-process-money message, and the screen stays open.
        assertEquals(app.getString(R.string.process_money_no), toast());
        assertFalse(add.isFinishing());
        // An empty order list for the train shows that nothing reached the server.
        assertEquals(0, call(UrlUtil.PROCESS_ORDER_LIST_URL, null, "trainId", "" + trainId).getAsJsonArray("data").size());
    }

    // ---- 帮助 ----

    private SellTrainInfoActivity openTrain() throws Exception {
        SellTrainInfoActivity info = open(SellTrainInfoActivity.class, new Intent(app, SellTrainInfoActivity.class).putExtra("trainId", trainId));
        // The add button becomes visible only once the train has loaded, so earlier taps could
        // fire on an unloaded screen.
        assertTrue(AppServer.await(() -> info.findViewById(R.id.process_add_bn).getVisibility() == View.VISIBLE));
        return info;
    }

    /** Opens the process order screen from the train and fills 4 bags of radish in, 8 boxes of shredded radish out. */
    private ProcessDocumentAddActivity openAdd(SellTrainInfoActivity info) throws Exception {
        info.findViewById(R.id.process_add_bn).performClick();
        // Stored in the field so the first test can later hand the add screen's result back under
        // this same intent.
        toAdd = shadowOf(info).getNextStartedActivityForResult().intent;
        ProcessDocumentAddActivity add = open(ProcessDocumentAddActivity.class, toAdd);

        TableLayout raw = (TableLayout) add.findViewById(R.id.vegetables_list);
        raw.findViewById(R.id.add_vegetables).performClick();
        Intent toRaw = shadowOf(add).getNextStartedActivityForResult().intent;
        ChoiceTrainVegetableActivity pickRaw = open(ChoiceTrainVegetableActivity.class, toRaw);
        tick((GridLayout) pickRaw.findViewById(R.id.vegetable_info_layout), "萝卜");
        pickRaw.findViewById(R.id.right_bn).performClick();
        // The picker's result intent carries the ticked vegetable; once it is handed back, the add
        // screen shows a row whose number and weight fields can be filled.
        shadowOf(add).receiveResult(toRaw, shadowOf(pickRaw).getResultCode(), shadowOf(pickRaw).getResultIntent());
        ((EditText) raw.getChildAt(0).findViewById(R.id.number)).setText("4");
        ((EditText) raw.getChildAt(0).findViewById(R.id.weight)).setText("40");

        TableLayout made = (TableLayout) add.findViewById(R.id.finish_vegetables_list);
        made.findViewById(R.id.add_vegetables).performClick();
        Intent toMade = shadowOf(add).getNextStartedActivityForResult().intent;
        ChoiceSelfVegetableActivity pickMade = open(ChoiceSelfVegetableActivity.class, toMade);
        tick((GridLayout) pickMade.findViewById(R.id.vegetable_info_layout), "萝卜丝");
        pickMade.findViewById(R.id.right_bn).performClick();
        shadowOf(add).receiveResult(toMade, shadowOf(pickMade).getResultCode(), shadowOf(pickMade).getResultIntent());
        ((EditText) made.getChildAt(0).findViewById(R.id.number)).setText("8");
        ((EditText) made.getChildAt(0).findViewById(R.id.weight)).setText("38");
        return add;
    }

    /** Waits for the picking grid and ticks the cell with the name. */
    private static void tick(GridLayout grid, String name) throws Exception {
        // Cells load asynchronously, so the scan waits for at least one cell before it starts.
        assertTrue(AppServer.await(() -> grid.getChildCount() > 0));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        // No cell with that name fails the test instead of confirming an empty pick.
        throw new AssertionError("no " + name);
    }

    /** The remaining count shown on the train screen's row of the vegetable (null when it has none). */
    private static String surplus(TableLayout rows, String name) {
        // Starts at 1 because row 0 of the train table is its header.
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.vegetable_name)).getText().toString())) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.surplus_number)).getText().toString();
            }
        }
        return null;
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        // Returns null when no toast has been shown, rather than failing.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Posts to the stand-in with the session's token, as a JSON body or as a form (keys and values). */
    private JsonObject call(String url, String json, String... form) throws Exception {
        // Any reply code other than 200 fails with the reply text; the full reply is returned.
        JsonObject reply = AppServer.call(url, json, form);
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply;
    }
}
