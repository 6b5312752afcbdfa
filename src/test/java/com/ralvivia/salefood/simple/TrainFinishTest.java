/*
 * Builds one owner's train through the API and checks what finishing it does. It covers the finish
 * screen's figures, the owner's debt on the server, and the move between the selling and finished
 * lists. It also covers undoing a finish, refusing to finish while a sale is only saved, and
 * moving the stock left on a finished train to a new one. setUp builds the same starting state for
 * every test; the helpers read the owner back, count list rows, read toasts and post to AppServer.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.FinishTrainInfoActivity;
import com.ralvivia.salefood.simple.activity.ReceiveCarsActivity;
import com.ralvivia.salefood.simple.activity.SellTrainInfoActivity;
import com.ralvivia.salefood.simple.activity.TrainTransferActivity;
import com.ralvivia.salefood.simple.activity.WholesaleFinishActivity;
import com.ralvivia.salefood.simple.model.Train;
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

/**
 * Finishing a train: what the stall owes its owner follows from the sales, expenses and money given
 * back; what is left of a finished train moves to a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainFinishTest {

    private Application app;
    private long ownerId;
    private long customerId;
    /**
     * trainId and rowId identify the train and its single vegetable row; sale posts against rowId.
     */
    private long trainId;
    private long rowId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        ownerId = call(UrlUtil.STALLS_OWNER_ADD_URL, null, "name", "王货主").getAsJsonObject("data").get("id").getAsLong();
        customerId = call(UrlUtil.STALLS_CUSTOMER_ADD_URL, null, "name", "李客户").getAsJsonObject("data").get("id").getAsLong();
        JsonObject veg = new JsonObject();
        veg.addProperty("name", "白菜");
        veg.addProperty("unit", "件");
        veg.addProperty("stallsOwnerId", ownerId);
        long vegetablesId = call(UrlUtil.VEGETABLES_ADD_URL, veg.toString()).getAsJsonObject("data").get("id").getAsLong();
        // The train arrives with 10 pieces weighing 200 of one vegetable; after sale(1) sells 4, 6
        // remain.
        JsonObject train = call(UrlUtil.TRAIN_ADD_URL, "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"trainVegetables\":"
                + "[{\"vegetablesId\":" + vegetablesId + ",\"number\":10,\"weight\":200}]}").getAsJsonObject("data");
        trainId = train.get("id").getAsLong();
        rowId = train.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
        // 卖出 4 件共 200 元, 货主运费 20 元, 退菜 30 元
        sale(1);
        // The owner expense needs a capital account and an expense type, both created here, and is
        // tied to the train by trainId.
        long accountId = call(UrlUtil.CAPITAL_ACCOUNT_ADD_URL, "{\"name\":\"现金\"}").getAsJsonObject("data").get("id").getAsLong();
        long typeId = call(UrlUtil.OWNER_EXPEND_TYPE_ADD_URL, null, "name", "运费").getAsJsonObject("data").get("id").getAsLong();
        call(UrlUtil.OWNER_EXPEND_ADD_URL, null, "typeId", "" + typeId, "accountId", "" + accountId, "money", "20", "trainId", "" + trainId);
        call(UrlUtil.BACK_VEGETABLES_ADD_URL, "{\"trainId\":" + trainId + ",\"stallsCustomerId\":" + customerId + ",\"money\":30}");
    }

    @Test
    public void finishingSettlesWhatTheOwnerIsOwed() throws Exception {
        ReceiveCarsActivity cars = open(ReceiveCarsActivity.class, new Intent(app, ReceiveCarsActivity.class));
        // The receive-cars screen is opened first and kept, because its finished and selling lists
        // are checked after the finish.
        SellTrainInfoActivity info = open(SellTrainInfoActivity.class, new Intent(app, SellTrainInfoActivity.class).putExtra("trainId", trainId));
        assertTrue(AppServer.await(() -> "T1".equals(text(info, R.id.train_num))));
        info.findViewById(R.id.right_bn_one).performClick();
        Intent toFinish = shadowOf(info).getNextStartedActivityForResult().intent;
        WholesaleFinishActivity finish = open(WholesaleFinishActivity.class, toFinish);
        // The 150 owed to the owner matches 200 in sales less 30 returned and the 20 owner
        // expense.
        assertTrue(AppServer.await(() -> "200".equals(text(finish, R.id.owner_total_money))));
        assertEquals("30", text(finish, R.id.back_vegetables_money));
        assertEquals("150", text(finish, R.id.owner_should_payment));
        // a decimal being typed: a lone dot counts as nothing yet
        ((EditText) finish.findViewById(R.id.rebate)).setText(".");
        assertEquals("150", text(finish, R.id.owner_should_payment));
        ((EditText) finish.findViewById(R.id.rebate)).setText("10");
        ((EditText) finish.findViewById(R.id.agent_cost)).setText("5");
        // With a rebate of 10 and an agent cost of 5, the figure goes from 150 to 155.
        assertEquals("155", text(finish, R.id.owner_should_payment));

        finish.findViewById(R.id.submit_bn).performClick();
        // Submitting asks for confirmation; the positive button sends the finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(finish::isFinishing));
        // The result is handed back to the train screen, which closes on it.
        shadowOf(info).receiveResult(toFinish, shadowOf(finish).getResultCode(), null);
        assertTrue(info.isFinishing());

        // 已完成列表里点开它, 货主应付
        CustomListView finishList = (CustomListView) cars.findViewById(R.id.finish_list);
        // Both lists reload: the train leaves the selling list and shows as the one finished
        // train.
        assertTrue(AppServer.await(() -> rows(finishList) == 1 && rows((CustomListView) cars.findViewById(R.id.sell_list)) == 0));
        assertEquals(trainId, ((Train) finishList.getAdapter().getItem(finishList.getHeaderViewsCount())).getId());
        // The item position counts header views, so the first data row is at the header count.
        finishList.performItemClick(null, finishList.getHeaderViewsCount(), 0);
        FinishTrainInfoActivity done = open(FinishTrainInfoActivity.class, shadowOf(cars).getNextStartedActivity());
        String payable = String.format(app.getString(R.string.finish_trian_info_should_payment), "155");
        assertTrue(AppServer.await(() -> payable.equals(text(done, R.id.should_payment))));
        // The server now records 155 owed to the owner, matching the screen.
        assertEquals(155, owner().get("money").getAsDouble(), 0.001);

        // 取消完成: 回到销售中, 货主应付清零
        done.findViewById(R.id.right_bn_two).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(done::isFinishing));
        assertTrue(AppServer.await(() -> rows(finishList) == 0 && rows((CustomListView) cars.findViewById(R.id.sell_list)) == 1));
        // Cancelling moves the train back to selling and sets the owner's debt back to 0.
        assertEquals(0, owner().get("money").getAsDouble(), 0.001);
    }

    @Test
    public void aTrainWithASavedSaleIsNotFinished() throws Exception {
        // Adds a second sale of the same 4 pieces with state 0, saved but not confirmed.
        sale(0);
        WholesaleFinishActivity finish = open(WholesaleFinishActivity.class, new Intent(app, WholesaleFinishActivity.class)
                .putExtra("trainId", trainId).putExtra("trainNum", "T1").putExtra("stallsOwnerName", "王货主"));
        // The total stays 200, so the saved sale is not counted in it.
        assertTrue(AppServer.await(() -> "200".equals(text(finish, R.id.owner_total_money))));
        finish.findViewById(R.id.submit_bn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        String refused = app.getString(R.string.is_have_save_wholesale);
        // The server refuses with the saved-sale message. The screen stays open, and the train is
        // still the only selling train.
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        assertFalse(finish.isFinishing());
        assertEquals(1, call(UrlUtil.FIND_SELL_TRAIN_URL, null).getAsJsonArray("data").size());
    }

    @Test
    public void whatIsLeftOfAFinishedTrainMovesToANewTrain() throws Exception {
        // The train is finished through the API so the test starts on the finished screen.
        call(UrlUtil.TRAIN_FINISH_URL, null, "trainId", "" + trainId);
        FinishTrainInfoActivity done = open(FinishTrainInfoActivity.class, new Intent(app, FinishTrainInfoActivity.class).putExtra("trainId", trainId));
        assertTrue(AppServer.await(() -> "T1".equals(text(done, R.id.train_num))));
        done.findViewById(R.id.anti_receive_bn).performClick();
        TrainTransferActivity transfer = open(TrainTransferActivity.class, shadowOf(done).getNextStartedActivity());
        assertEquals("王货主", text(transfer, R.id.stalls_owner_edit));
        View line = ((ViewGroup) transfer.findViewById(R.id.choice_vegetables_list)).getChildAt(0);
        // The 6 left is the 10 delivered less the 4 sold.
        assertEquals("6", ((TextView) line.findViewById(R.id.surplus)).getText().toString());
        ((EditText) transfer.findViewById(R.id.tran_num)).setText("T2");
        // 剩下的 6 件之外又到了 2 件
        ((EditText) line.findViewById(R.id.num)).setText("2");
        transfer.findViewById(R.id.confirm).performClick();
        assertTrue(AppServer.await(transfer::isFinishing));

        JsonArray selling = call(UrlUtil.FIND_SELL_TRAIN_URL, null).getAsJsonArray("data");
        assertEquals(1, selling.size());
        JsonObject moved = selling.get(0).getAsJsonObject();
        assertEquals("T2", moved.get("trainNum").getAsString());
        // The new train holds 8, the 6 moved plus the 2 typed, and records 6 as transferred.
        assertEquals(8, moved.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("number").getAsInt());
        assertEquals(6, moved.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("transferNumber").getAsInt());
        JsonObject old = call(UrlUtil.FIND_FINISH_TRAIN_INFO_URL, null, "trainId", "" + trainId).getAsJsonObject("data")
                .getAsJsonArray("trainVegetables").get(0).getAsJsonObject();
        // On the old train, number less sold number is 0, so nothing is left on it.
        assertEquals(0, old.get("number").getAsInt() - old.get("sellNumber").getAsInt());
    }

    // ---- 帮助 ----

    /** A quick-screen document of 4 pieces at 50 for the customer, in the given state (1 confirmed, 0 saved). */
    private void sale(int state) throws Exception {
        call(UrlUtil.STOCK_WHOLESALE_ADD_URL, "{\"stallsCustomerId\":" + customerId + ",\"state\":" + state + ",\"wesay\":1,"
                + "\"wholesaleVegetables\":[{\"trainVegetablesId\":" + rowId + ",\"mode\":1,\"number\":4,\"numPrice\":50,\"money\":200}]}");
    }

    private JsonObject owner() throws Exception {
        // Returns the owner found by id in the full list, or null if absent.
        for (JsonElement e : call(UrlUtil.FIND_STALLS_OWNER_URL, null).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("id").getAsLong() == ownerId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int rows(CustomListView list) {
        // Returning -1 until an adapter is set keeps awaited counts false; headers and footers are
        // not counted.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        // Returns null before any toast, so the awaited equals check stays false instead of
        // throwing.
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
        JsonObject reply = AppServer.call(url, json, form);
        // Fails with the whole reply as message on a non-200 code, and returns the full reply
        // rather than its data.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply;
    }
}
