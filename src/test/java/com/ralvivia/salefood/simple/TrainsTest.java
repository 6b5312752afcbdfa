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
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.ChoiceAddVegetableActivity;
import com.ralvivia.salefood.simple.activity.ChoiceVegetableActivity;
import com.ralvivia.salefood.simple.activity.ReceiveCarsActivity;
import com.ralvivia.salefood.simple.activity.SellTrainInfoActivity;
import com.ralvivia.salefood.simple.activity.SettingsAddVegetableActivity;
import com.ralvivia.salefood.simple.activity.TrainAddActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Receiving a train from a stall owner, seeing it on sale, and adding vegetables to it. */
@RunWith(RobolectricTestRunner.class)
public class TrainsTest {

    private Application app;
    private long ownerId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        ownerId = call(UrlUtil.STALLS_OWNER_ADD_URL, null, "name", "王货主").getAsJsonObject("data").get("id").getAsLong();
        vegetable("白菜", 20);
        vegetable("土豆", 25);
    }

    @Test
    public void aReceivedTrainIsOnSaleAndTakesMoreVegetables() throws Exception {
        ReceiveCarsActivity cars = Robolectric.buildActivity(ReceiveCarsActivity.class).setup().get();
        TrainAddActivity add = fillTrain(cars, "T001", "白菜", "10");
        add.findViewById(R.id.confirm).performClick();
        assertTrue(AppServer.await(add::isFinishing));

        // 收车后销售中的列表重新加载, 点开它
        CustomListView sellList = (CustomListView) cars.findViewById(R.id.sell_list);
        assertTrue(AppServer.await(() -> sellList.getAdapter() != null && sellList.getAdapter().getCount() > sellList.getHeaderViewsCount() + sellList.getFooterViewsCount()));
        int first = sellList.getHeaderViewsCount();
        Train train = (Train) sellList.getAdapter().getItem(first);
        assertEquals("T001", train.getTrainNum());
        sellList.performItemClick(null, first, 0);
        SellTrainInfoActivity info = open(SellTrainInfoActivity.class, shadowOf(cars).getNextStartedActivity());
        TableLayout rows = (TableLayout) info.findViewById(R.id.vegetables_list);
        assertTrue(AppServer.await(() -> rows.getChildCount() == 2));
        assertEquals("王货主", text(info, R.id.owner_name));
        assertEquals("白菜", ((TextView) rows.getChildAt(1).findViewById(R.id.vegetable_name)).getText().toString());
        assertEquals("10", ((TextView) rows.getChildAt(1).findViewById(R.id.surplus_number)).getText().toString());

        // 追加品种: 选菜, 填数量, 提交, 车次重新加载
        info.findViewById(R.id.train_add_vegetables_bn).performClick();
        Intent toAdd = shadowOf(info).getNextStartedActivityForResult().intent;
        ChoiceAddVegetableActivity choiceAdd = open(ChoiceAddVegetableActivity.class, toAdd);
        Intent toChoice = shadowOf(choiceAdd).getNextStartedActivityForResult().intent;
        assertEquals(ownerId, toChoice.getLongExtra("stallsOwnerId", 0));
        Intent picked = pick(open(ChoiceVegetableActivity.class, toChoice), "土豆");
        shadowOf(choiceAdd).receiveResult(toChoice, 1, picked);
        Intent toSettings = shadowOf(choiceAdd).getNextStartedActivityForResult().intent;
        SettingsAddVegetableActivity settings = open(SettingsAddVegetableActivity.class, toSettings);
        ListView list = (ListView) settings.findViewById(R.id.vegetables_info_lv);
        shadowOf(list).populateItems();
        // a count too long for the field's number is not taken
        ((EditText) list.getChildAt(0).findViewById(R.id.num)).setText("99999999999");
        ((EditText) list.getChildAt(0).findViewById(R.id.num)).setText("4");
        settings.findViewById(R.id.confirm).performClick();
        assertTrue(AppServer.await(settings::isFinishing));
        assertEquals(3, shadowOf(settings).getResultCode());
        shadowOf(choiceAdd).receiveResult(toSettings, 3, null);
        assertEquals(2, shadowOf(choiceAdd).getResultCode());
        shadowOf(info).receiveResult(toAdd, 2, null);
        assertTrue(AppServer.await(() -> rows.getChildCount() == 3));
        assertEquals("土豆", ((TextView) rows.getChildAt(2).findViewById(R.id.vegetable_name)).getText().toString());
        assertEquals("4", ((TextView) rows.getChildAt(2).findViewById(R.id.surplus_number)).getText().toString());
    }

    @Test
    public void aTrainNumberOnSaleIsNotTakenTwice() throws Exception {
        ReceiveCarsActivity cars = Robolectric.buildActivity(ReceiveCarsActivity.class).setup().get();
        TrainAddActivity first = fillTrain(cars, "T002", "白菜", "5");
        first.findViewById(R.id.confirm).performClick();
        assertTrue(AppServer.await(first::isFinishing));

        TrainAddActivity second = fillTrain(cars, "T002", "土豆", "3");
        second.findViewById(R.id.confirm).performClick();
        String repeat = app.getString(R.string.train_num_can_not_repeat);
        assertTrue(AppServer.await(() -> repeat.equals(toast())));
        assertFalse(second.isFinishing());
        assertEquals(1, call(UrlUtil.FIND_SELL_TRAIN_URL, null).getAsJsonArray("data").size());
    }

    @Test
    public void onlyATrainWithoutSalesIsRemoved() throws Exception {
        long customerId = call(UrlUtil.STALLS_CUSTOMER_ADD_URL, null, "name", "李客户").getAsJsonObject("data").get("id").getAsLong();
        long vegetablesId = call(UrlUtil.FIND_VEGETABLES_URL, null, "stallsOwnerId", "" + ownerId).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsLong();
        String rows = "[{\"vegetablesId\":" + vegetablesId + ",\"number\":10,\"weight\":200}]";
        JsonObject sold = call(UrlUtil.TRAIN_ADD_URL, "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"trainVegetables\":" + rows + "}")
                .getAsJsonObject("data");
        long empty = call(UrlUtil.TRAIN_ADD_URL, "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T2\",\"trainVegetables\":" + rows + "}")
                .getAsJsonObject("data").get("id").getAsLong();
        call(UrlUtil.STOCK_WHOLESALE_ADD_URL, "{\"stallsCustomerId\":" + customerId + ",\"state\":1,\"wholesaleVegetables\":[{\"trainVegetablesId\":"
                + sold.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong() + ",\"mode\":1,\"number\":1,\"numPrice\":50,\"money\":50}]}");

        SellTrainInfoActivity withSale = removeTrain(sold.get("id").getAsLong());
        String refused = app.getString(R.string.train_is_have_wholesale);
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        assertFalse(withSale.isFinishing());
        SellTrainInfoActivity without = removeTrain(empty);
        assertTrue(AppServer.await(without::isFinishing));
        assertEquals(1, call(UrlUtil.FIND_SELL_TRAIN_URL, null).getAsJsonArray("data").size());
    }

    // ---- 帮助 ----

    /** Opens the train as the trains list does and asks to remove it (confirming the prompt). */
    private SellTrainInfoActivity removeTrain(long trainId) throws Exception {
        SellTrainInfoActivity info = open(SellTrainInfoActivity.class, new Intent(app, SellTrainInfoActivity.class).putExtra("trainId", trainId));
        assertTrue(AppServer.await(() -> text(info, R.id.train_num).length() > 0));
        info.findViewById(R.id.right_bn_three).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        return info;
    }

    /** Opens the train adding screen from the menu of the trains screen and fills in owner, number and one vegetable. */
    private TrainAddActivity fillTrain(ReceiveCarsActivity cars, String trainNum, String vegetable, String count) throws Exception {
        cars.findViewById(R.id.right_bn).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.view_pop_list)).getChildAt(0).performClick();
        TrainAddActivity add = open(TrainAddActivity.class, shadowOf(cars).getNextStartedActivity());

        add.findViewById(R.id.owner_bn).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog && ShadowDialog.getLatestDialog().isShowing()));
        ListView owners = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_list_dialog_list);
        owners.performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.tran_num)).setText(trainNum);

        add.findViewById(R.id.choice_vegetables).performClick();
        Intent toChoice = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(toChoice, 1, pick(open(ChoiceVegetableActivity.class, toChoice), vegetable));
        ViewGroup rows = (ViewGroup) add.findViewById(R.id.choice_vegetables_list);
        ((EditText) rows.getChildAt(0).findViewById(R.id.num)).setText(count);
        return add;
    }

    /** Ticks the named vegetable on the picking screen and confirms; returns the result it gives back. */
    private Intent pick(ChoiceVegetableActivity choice, String name) throws Exception {
        GridLayout grid = (GridLayout) choice.findViewById(R.id.vegetable_info_layout);
        assertTrue(AppServer.await(() -> grid.getChildCount() > 0));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.name)).getText().toString())) {
                cell.performClick();
            }
        }
        choice.findViewById(R.id.right_bn).performClick();
        assertEquals(1, shadowOf(choice).getResultCode());
        return shadowOf(choice).getResultIntent();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void vegetable(String name, double standardWeight) throws Exception {
        JsonObject v = new JsonObject();
        v.addProperty("name", name);
        v.addProperty("unit", "件");
        v.addProperty("stallsOwnerId", ownerId);
        v.addProperty("standardWeight", standardWeight);
        call(UrlUtil.VEGETABLES_ADD_URL, v.toString());
    }

    /** Posts to the stand-in with the session's token, as a JSON body or as a form (keys and values). */
    private JsonObject call(String url, String json, String... form) throws Exception {
        JsonObject reply = AppServer.call(url, json, form);
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply;
    }
}
