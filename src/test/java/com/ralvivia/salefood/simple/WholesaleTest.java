/*
 * Drives the wholesale screens end to end under Robolectric against AppServer. Before each test it
 * creates a stall owner, a customer, a cabbage item and a train holding 10 pieces of it. Each test
 * opens activities through open(), passes the intent each screen's shadow started into the next
 * screen, and taps buttons and dialog rows the way a user would. Anything that waits on the server
 * is awaited with AppServer.await instead of being asserted at once. Arrears and the train's sold
 * count are then read back through customer() and sellInfo(), so each check compares what the
 * screens sent with what the server recorded.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvivia.salefood.simple.activity.ChoiceWholesaleVegetablessActivity;
import com.ralvivia.salefood.simple.activity.CustomerArrearsActivity;
import com.ralvivia.salefood.simple.activity.CustomerInfoActivity;
import com.ralvivia.salefood.simple.activity.QrcodeWXAllPromitActivity;
import com.ralvivia.salefood.simple.activity.SellTrainInfoActivity;
import com.ralvivia.salefood.simple.activity.StockWholesaleActivity;
import com.ralvivia.salefood.simple.activity.StockWholesaleInfoActivity;
import com.ralvivia.salefood.simple.activity.StockWholesaleListActivity;
import com.ralvivia.salefood.simple.activity.StockWholesaleReserveAddActivity;
import com.ralvivia.salefood.simple.activity.StockWholesaleSaveAddSimpleActivity;
import com.ralvivia.salefood.simple.activity.StockWholesaleSimpleInfoActivity;
import com.ralvivia.salefood.simple.activity.WholesaleAddActivity;
import com.ralvivia.salefood.simple.activity.WholesaleAddsSimpleActivity;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WeChatApp;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Selling from a train's stock on the quick wholesale screen, and the documents it leaves. */
@RunWith(RobolectricTestRunner.class)
public class WholesaleTest {

    /**
     * Used to build intents, to read the app's own strings that toasts are compared with, and to
     * change the stock mode.
     */
    private Application app;
    /**
     * Id of the train created in setUp; sellInfo() and the finish calls target it.
     */
    private long trainId;
    /**
     * Id of the customer created in setUp; customer() picks this record out of the full list, and
     * the follower's openId is built from it.
     */
    private long customerId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Login comes before any call(), since the calls are sent with the session's token.
        AppServer.login(app);
        // The owner's id is needed by both the item and the train, so the creates must run in this
        // order: owner, item, train.
        long ownerId = call(UrlUtil.STALLS_OWNER_ADD_URL, null, "name", "王货主").getAsJsonObject("data").get("id").getAsLong();
        customerId = call(UrlUtil.STALLS_CUSTOMER_ADD_URL, null, "name", "李客户").getAsJsonObject("data").get("id").getAsLong();
        JsonObject veg = new JsonObject();
        veg.addProperty("name", "白菜");
        veg.addProperty("unit", "件");
        veg.addProperty("stallsOwnerId", ownerId);
        long vegetablesId = call(UrlUtil.VEGETABLES_ADD_URL, veg.toString()).getAsJsonObject("data").get("id").getAsLong();
        // One train line of the item, 10 pieces weighing 200, is the stock every test sells from;
        // selling 4 should leave 6.
        trainId = call(UrlUtil.TRAIN_ADD_URL, "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"trainVegetables\":"
                + "[{\"vegetablesId\":" + vegetablesId + ",\"number\":10,\"weight\":200}]}").getAsJsonObject("data").get("id").getAsLong();
    }

    @Test
    public void aConfirmedSaleIsListedOwedAndSoldFromTheTrain() throws Exception {
        // 4 pieces, 80 kg at 250 per 100 kg gives 80 × 250 / 100 = 200, the amount checked on the
        // list, on the info screen and in the arrears.
        WholesaleAddsSimpleActivity sale = startSale("4", "80", "250");
        sale.findViewById(R.id.confirm_bn).performClick();
        // 是否现在收款: 取消
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_negative).performClick();

        // 已确认的单据列表, 点开是简易单据详情
        sale.findViewById(R.id.right_bn_three).performClick();
        // The list screen is built fresh from the started intent, so it loads its own data from
        // the server.
        StockWholesaleListActivity list = open(StockWholesaleListActivity.class, shadowOf(sale).getNextStartedActivity());
        CustomListView confirmList = (CustomListView) list.findViewById(R.id.confirm_list);
        // rows() gives -1 until the adapter exists, so this waits for the load instead of passing
        // on an early read.
        assertTrue(AppServer.await(() -> rows(confirmList) == 1));
        // Adapter positions include header views, so the first data row is at
        // getHeaderViewsCount().
        StockWholesale doc = (StockWholesale) confirmList.getAdapter().getItem(confirmList.getHeaderViewsCount());
        assertEquals(200, doc.getMoney(), 0.001);
        confirmList.performItemClick(null, confirmList.getHeaderViewsCount(), 0);
        Intent toInfo = shadowOf(list).getNextStartedActivity();
        // A quick-screen document opens the simple info screen; the full-screen test expects the
        // other info screen.
        assertEquals(StockWholesaleSimpleInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        StockWholesaleSimpleInfoActivity info = open(StockWholesaleSimpleInfoActivity.class, toInfo);
        assertTrue(AppServer.await(() -> "200".equals(text(info, R.id.wholesale_money))));
        assertEquals("李客户", text(info, R.id.stalls_customer_edit));

        // 客户欠款, 车次已售
        assertEquals(200, customer().get("money").getAsDouble(), 0.001);
        // The train screen is opened directly by trainId, not by navigating.
        Intent toTrain = new Intent(app, SellTrainInfoActivity.class).putExtra("trainId", trainId);
        SellTrainInfoActivity train = open(SellTrainInfoActivity.class, toTrain);
        TableLayout trainRows = (TableLayout) train.findViewById(R.id.vegetables_list);
        // Two children are awaited and the second is read: it carries the cabbage's surplus, 10 −
        // 4 = 6.
        assertTrue(AppServer.await(() -> trainRows.getChildCount() == 2));
        assertEquals("6", ((TextView) trainRows.getChildAt(1).findViewById(R.id.surplus_number)).getText().toString());
    }

    @Test
    public void aSavedSaleCountsOnlyOnceConfirmedFromTheSaveList() throws Exception {
        // Saving instead of confirming must leave arrears and the train's sellNumber at 0 until
        // the saved document is confirmed.
        WholesaleAddsSimpleActivity sale = startSale("4", "80", "250");
        sale.findViewById(R.id.save_bn).performClick();
        sale.findViewById(R.id.right_bn_three).performClick();
        StockWholesaleListActivity list = open(StockWholesaleListActivity.class, shadowOf(sale).getNextStartedActivity());
        CustomListView saveList = (CustomListView) list.findViewById(R.id.save_list);
        assertTrue(AppServer.await(() -> rows(saveList) == 1));
        assertEquals(0, customer().get("money").getAsDouble(), 0.001);
        assertEquals(0, sellInfo().getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("sellNumber").getAsInt());

        // 打开暂存单确认
        saveList.performItemClick(null, saveList.getHeaderViewsCount(), 0);
        Intent toSaved = shadowOf(list).getNextStartedActivity();
        // A saved document opens in the editable save screen, not in an info screen.
        assertEquals(StockWholesaleSaveAddSimpleActivity.class.getName(), toSaved.getComponent().getClassName());
        StockWholesaleSaveAddSimpleActivity saved = open(StockWholesaleSaveAddSimpleActivity.class, toSaved);
        assertTrue(AppServer.await(() -> "李客户".equals(text(saved, R.id.stalls_customer_edit))));
        saved.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_negative).performClick();
        // Checked without waiting, so the screen must finish while the tap is handled.
        assertTrue(saved.isFinishing());

        CustomListView confirmList = (CustomListView) list.findViewById(R.id.confirm_list);
        // The list screen opened earlier is expected to refresh: the document moves from the save
        // list to the confirmed list.
        assertTrue(AppServer.await(() -> rows(confirmList) == 1 && rows(saveList) == 0));
        assertEquals(200, customer().get("money").getAsDouble(), 0.001);
        // Confirmation books the 4 pieces into sellNumber and the 200 into arrears.
        assertEquals(4, sellInfo().getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("sellNumber").getAsInt());
    }

    @Test
    public void aSavedSaleReopensWithItsLinesTickedAndWeighedInJin() throws Exception {
        WholesaleAddsSimpleActivity sale = startSale("4", "80", "250");
        sale.findViewById(R.id.save_bn).performClick();
        sale.findViewById(R.id.right_bn_three).performClick();
        StockWholesaleListActivity list = open(StockWholesaleListActivity.class, shadowOf(sale).getNextStartedActivity());
        CustomListView saveList = (CustomListView) list.findViewById(R.id.save_list);
        assertTrue(AppServer.await(() -> rows(saveList) == 1));

        // The stall now weighs in jin: 80 kg are 160 jin.
        UserUtil.setStockMode(app, 1);
        // The mode is changed before the saved screen opens, so its totals are drawn under the new
        // mode.
        saveList.performItemClick(null, saveList.getHeaderViewsCount(), 0);
        StockWholesaleSaveAddSimpleActivity saved = open(StockWholesaleSaveAddSimpleActivity.class, shadowOf(list).getNextStartedActivity());
        ViewGroup lines = (ViewGroup) saved.findViewById(R.id.vegetables_list);
        assertTrue(AppServer.await(() -> lines.getChildCount() == 1));
        // The reopened line comes back ticked as chosen.
        assertTrue(((CheckBox) lines.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        // 4 pieces, 80 kg shown as 160 jin, and the money still 200.
        assertEquals("合计：4件，160斤，200元", text(saved, R.id.total_info));
    }

    @Test
    public void aSaleOnTheFullScreenOpensInTheFullInfoScreen() throws Exception {
        // The full screen is reached through wholesale_add, where the quick tests use
        // wholesale_fast_add, and the customer is picked through customer_bn.
        StockWholesaleActivity stock = open(StockWholesaleActivity.class, new Intent(app, StockWholesaleActivity.class));
        stock.findViewById(R.id.wholesale_add).performClick();
        WholesaleAddActivity sale = open(WholesaleAddActivity.class, shadowOf(stock).getNextStartedActivity());
        sale.findViewById(R.id.customer_bn).performClick();
        pickCustomer("李客户");
        sale.findViewById(R.id.add_vegetables).performClick();
        Intent toChoice = shadowOf(sale).getNextStartedActivityForResult().intent;
        // Result code 1 matches what choose() asserts; 3 pieces, 60 kg at 300 per 100 kg gives 60
        // × 300 / 100 = 180, checked below.
        shadowOf(sale).receiveResult(toChoice, 1, choose(toChoice, "3", "60", "300"));
        sale.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_negative).performClick();
        assertTrue(sale.isFinishing());

        stock.findViewById(R.id.right_bn_three).performClick();
        StockWholesaleListActivity list = open(StockWholesaleListActivity.class, shadowOf(stock).getNextStartedActivity());
        CustomListView confirmList = (CustomListView) list.findViewById(R.id.confirm_list);
        assertTrue(AppServer.await(() -> rows(confirmList) == 1));
        confirmList.performItemClick(null, confirmList.getHeaderViewsCount(), 0);
        Intent toInfo = shadowOf(list).getNextStartedActivity();
        // Full-screen documents open StockWholesaleInfoActivity, not the quick screen's simple
        // info screen.
        assertEquals(StockWholesaleInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        StockWholesaleInfoActivity info = open(StockWholesaleInfoActivity.class, toInfo);
        assertTrue(AppServer.await(() -> "180".equals(text(info, R.id.wholesale_money))));
        assertEquals(180, customer().get("money").getAsDouble(), 0.001);
    }

    @Test
    public void aReservedSaleTakesNoStockUntilConfirmedFromTheReserveList() throws Exception {
        StockWholesaleActivity stock = open(StockWholesaleActivity.class, new Intent(app, StockWholesaleActivity.class));
        stock.findViewById(R.id.wholesale_add).performClick();
        WholesaleAddActivity sale = open(WholesaleAddActivity.class, shadowOf(stock).getNextStartedActivity());
        sale.findViewById(R.id.customer_bn).performClick();
        pickCustomer("李客户");
        sale.findViewById(R.id.add_vegetables).performClick();
        Intent toChoice = shadowOf(sale).getNextStartedActivityForResult().intent;
        shadowOf(sale).receiveResult(toChoice, 1, choose(toChoice, "3", "60", "300"));
        // reserve_bn sends the document as a reservation; the screen finishes only after that, so
        // the finish is awaited.
        sale.findViewById(R.id.reserve_bn).performClick();
        assertTrue(AppServer.await(sale::isFinishing));

        stock.findViewById(R.id.right_bn_three).performClick();
        StockWholesaleListActivity list = open(StockWholesaleListActivity.class, shadowOf(stock).getNextStartedActivity());
        CustomListView reserveList = (CustomListView) list.findViewById(R.id.reserve_list);
        assertTrue(AppServer.await(() -> rows(reserveList) == 1));
        // The reservation already holds its 180, yet the checks below show neither arrears nor
        // sellNumber move before confirmation.
        assertEquals(180, ((StockWholesale) reserveList.getAdapter().getItem(reserveList.getHeaderViewsCount())).getMoney(), 0.001);
        reserveList.performItemClick(null, reserveList.getHeaderViewsCount(), 0);
        Intent toReserved = shadowOf(list).getNextStartedActivity();
        // Reserved documents open in the reserve add screen, whose customer field is customer_edit
        // rather than stalls_customer_edit.
        assertEquals(StockWholesaleReserveAddActivity.class.getName(), toReserved.getComponent().getClassName());
        StockWholesaleReserveAddActivity reserved = open(StockWholesaleReserveAddActivity.class, toReserved);
        assertTrue(AppServer.await(() -> "李客户".equals(text(reserved, R.id.customer_edit))));
        assertEquals(0, customer().get("money").getAsDouble(), 0.001);
        assertEquals(0, sellInfo().getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("sellNumber").getAsInt());

        // 预订单到货后确认
        reserved.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_negative).performClick();
        assertTrue(reserved.isFinishing());
        CustomListView confirmList = (CustomListView) list.findViewById(R.id.confirm_list);
        // After confirming, the document leaves the reserve list for the confirmed list, and the 3
        // pieces and 180 are booked.
        assertTrue(AppServer.await(() -> rows(confirmList) == 1 && rows(reserveList) == 0));
        assertEquals(180, customer().get("money").getAsDouble(), 0.001);
        assertEquals(3, sellInfo().getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("sellNumber").getAsInt());
    }

    @Test
    public void aSaleOnATrainFinishedMeanwhileIsRefused() throws Exception {
        WholesaleAddsSimpleActivity sale = startSale("4", "80", "250");
        // The train is finished on the server after the line was chosen, so the screen still shows
        // it as on sale when confirm is tapped.
        call(UrlUtil.TRAIN_FINISH_URL, null, "trainId", "" + trainId);
        sale.findViewById(R.id.confirm_bn).performClick();
        String refused = app.getString(R.string.is_have_finish_train);
        // The refusal follows the server's answer, so the toast carrying the app's string is
        // awaited.
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        // Nothing reached the confirmed documents on the server.
        assertEquals(0, call(UrlUtil.SEARCH_CONFIRM_STOCK_WHOLESALE_LIST_URL, null).getAsJsonArray("data").size());
    }

    @Test
    public void aLineWithoutPriceIsNotSent() throws Exception {
        // An empty price string leaves the line without a price.
        WholesaleAddsSimpleActivity sale = startSale("4", "80", "");
        sale.findViewById(R.id.confirm_bn).performClick();
        // Checked with no await, so the price check runs on the tap before anything is sent; its
        // message names the item.
        assertEquals(String.format(app.getString(R.string.wholesale_add_vegetables_unit_price_err), "白菜"), toast());
        assertEquals(0, call(UrlUtil.SEARCH_CONFIRM_STOCK_WHOLESALE_LIST_URL, null).getAsJsonArray("data").size());
    }

    @Test
    public void aSaleIsRemovedFromItsInfoScreenOnlyWhileItsTrainIsOnSale() throws Exception {
        // quickSale posts a confirmed document worth 200 straight to the server, so only the
        // delete goes through the screens.
        StockWholesaleSimpleInfoActivity info = openInfo(quickSale());
        info.findViewById(R.id.right_bn_three).performClick();
        // right_bn_three asks for confirmation, and the positive button performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(info::isFinishing));
        // Deleting returns the arrears and the train's sold count to 0.
        assertEquals(0, customer().get("money").getAsDouble(), 0.001);
        assertEquals(0, sellInfo().getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("sellNumber").getAsInt());

        // A second document raises the arrears to 200 again; once the train is finished, its
        // delete must be refused and the 200 kept.
        StockWholesaleSimpleInfoActivity kept = openInfo(quickSale());
        call(UrlUtil.TRAIN_FINISH_URL, null, "trainId", "" + trainId);
        kept.findViewById(R.id.right_bn_three).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        String refused = app.getString(R.string.is_have_finish_train);
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        assertEquals(200, customer().get("money").getAsDouble(), 0.001);
    }

    @Test
    public void aFollowerOfTheCustomerHearsOfACreditSaleAndTheArrearsAreShared() throws Exception {
        // 微信提醒: 微信用户打开客户二维码里的关注地址
        StallsCustomer customer = new Gson().fromJson(customer(), StallsCustomer.class);
        // The server's customer record is converted to StallsCustomer so it can be put into the
        // intent as that type.
        CustomerInfoActivity info = open(CustomerInfoActivity.class, new Intent(app, CustomerInfoActivity.class).putExtra("stallsCustomer", customer));
        info.findViewById(R.id.wx_all_layout).performClick();
        QrcodeWXAllPromitActivity qr = open(QrcodeWXAllPromitActivity.class, shadowOf(info).getNextStartedActivity());
        ImageView image = qr.findViewById(R.id.qrcode_img);
        assertTrue(AppServer.await(() -> image.getDrawable() != null));
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The screen's QR image is read back with ZXing: pixels become a luminance source, which
        // is binarized and decoded into the follow address.
        String follow = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The openId is built from customerId, so it is tied to this customer; opening the address
        // with it appended makes the server record the follower.
        String openId = "o-wx-" + customerId;
        new URL(follow + "&openId=" + openId).openStream().close();

        // 赊账开单 (不现在收款), 关注者收到模板消息
        WholesaleAddsSimpleActivity sale = startSale("4", "80", "250");
        sale.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_negative).performClick();
        // Every stored template message is scanned and the last one addressed to openId wins; if
        // none was sent, data stays null and the next line fails.
        JsonObject data = null;
        for (JsonObject m : AppServer.start().store().all("wxTemplateMsg")) {
            if (openId.equals(m.getAsJsonObject("message").get("touser").getAsString())) {
                data = m.getAsJsonObject("message").getAsJsonObject("data");
            }
        }
        // keyword1 carries the customer's name and keyword4 the credit amount, 200.
        assertEquals("李客户", data.getAsJsonObject("keyword1").get("value").getAsString());
        assertEquals("200", data.getAsJsonObject("keyword4").get("value").getAsString());

        // 客户欠款页的分享: 一个请求交给微信, 带着分享小图
        CustomerArrearsActivity arrears = open(CustomerArrearsActivity.class, new Intent(app, CustomerArrearsActivity.class)
                .putExtra("stallsCustomerId", customerId).putExtra("stallsCustomerName", "李客户"));
        // Counting first lets the check ignore requests left over from earlier tests.
        int before = WeChatApp.getReceived().size();
        // WeChatApp reports installed only during the tap; the finally block resets it, so later
        // tests see it uninstalled even if this one fails.
        WeChatApp.setInstalled(true);
        try {
            arrears.findViewById(R.id.right_bn_one).performClick();
            // right_bn_one opens the share dialog, and vx_layout picks WeChat as the target.
            ShadowDialog.getLatestDialog().findViewById(R.id.vx_layout).performClick();
            assertTrue(AppServer.await(() -> WeChatApp.getReceived().size() == before + 1));
        } finally {
            WeChatApp.setInstalled(false);
        }
        // The request this tap added sits at index before.
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WeChatApp.getReceived().get(before);
        // The id is matched with an ampersand on both sides, so an id that is a prefix of a longer
        // one cannot pass.
        assertTrue(((WXWebpageObject) shared.message.mediaObject).webpageUrl.contains("&id=" + customerId + "&"));
        assertTrue(shared.message.thumbData != null);
    }

    // ---- 帮助 ----

    /** Opens the quick wholesale screen from the stock screen, picks the customer and types one line of the train's cabbage. */
    private WholesaleAddsSimpleActivity startSale(String number, String weight, String price) throws Exception {
        StockWholesaleActivity stock = open(StockWholesaleActivity.class, new Intent(app, StockWholesaleActivity.class));
        stock.findViewById(R.id.wholesale_fast_add).performClick();
        // After the customer is picked, the quick screen starts the stock picking screen for a
        // result, which choose() then answers.
        WholesaleAddsSimpleActivity sale = open(WholesaleAddsSimpleActivity.class, shadowOf(stock).getNextStartedActivity());
        sale.findViewById(R.id.add_bn).performClick();
        pickCustomer("李客户");

        Intent toChoice = shadowOf(sale).getNextStartedActivityForResult().intent;
        shadowOf(sale).receiveResult(toChoice, 1, choose(toChoice, number, weight, price));
        return sale;
    }

    /** On the stock picking screen: ticks the train's cabbage, types number, gross weight (kg) and price (per 100 kg), confirms. */
    private Intent choose(Intent toChoice, String number, String weight, String price) throws Exception {
        ChoiceWholesaleVegetablessActivity choice = open(ChoiceWholesaleVegetablessActivity.class, toChoice);
        GridLayout grid = (GridLayout) choice.findViewById(R.id.vegetable_info_layout);
        // One cell is awaited: the train's only line.
        assertTrue(AppServer.await(() -> grid.getChildCount() == 1));
        View cell = grid.getChildAt(0);
        // The cell is clicked to tick it before its fields are typed.
        cell.performClick();
        ((EditText) cell.findViewById(R.id.number)).setText(number);
        ((EditText) cell.findViewById(R.id.weight)).setText(weight);
        ((EditText) cell.findViewById(R.id.unit_price)).setText(price);
        choice.findViewById(R.id.right_bn_one).performClick();
        // Result code 1 is the code the callers pass back through receiveResult.
        assertEquals(1, shadowOf(choice).getResultCode());
        return shadowOf(choice).getResultIntent();
    }

    /** A confirmed quick-screen document of 4 pieces at 50 for the customer; returns its id. */
    private long quickSale() throws Exception {
        // The train line's own id is needed, not the item's, so it is read from the train's sale
        // info.
        long rowId = sellInfo().getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
        // Money is sent directly as 4 × 50 = 200, which matches the 200 that openInfo waits for.
        return call(UrlUtil.STOCK_WHOLESALE_ADD_URL, "{\"stallsCustomerId\":" + customerId + ",\"state\":1,\"wesay\":1,\"wholesaleVegetables\":"
                + "[{\"trainVegetablesId\":" + rowId + ",\"mode\":1,\"number\":4,\"numPrice\":50,\"money\":200}]}")
                .getAsJsonObject("data").get("stockWholesaleId").getAsLong();
    }

    /** The document's info screen as the confirmed list opens it, once loaded. */
    private StockWholesaleSimpleInfoActivity openInfo(long id) throws Exception {
        StockWholesaleSimpleInfoActivity info = open(StockWholesaleSimpleInfoActivity.class,
                new Intent(app, StockWholesaleSimpleInfoActivity.class).putExtra("stockwholesleId", id));
        // Waiting for 200 shows the screen loaded the document, since every quickSale is worth
        // 200.
        assertTrue(AppServer.await(() -> "200".equals(text(info, R.id.wholesale_money))));
        return info;
    }

    /**
     * The train's sale info; its first trainVegetables entry is the cabbage line, with its id and
     * sellNumber.
     */
    private JsonObject sellInfo() throws Exception {
        return call(UrlUtil.FIND_SELL_TRAIN_INFO_URL, null, "trainId", "" + trainId).getAsJsonObject("data");
    }

    /** Waits for the customer dialog to list the customer and taps it. */
    private void pickCustomer(String name) throws Exception {
        // A one-slot array lets the lambda record the index; it stays -1 until the name is found.
        int[] at = {-1};
        assertTrue(AppServer.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Keeps waiting while the latest dialog is not a CustomListDialog that is showing.
            if (!(d instanceof CustomListDialog) || !d.isShowing()) {
                return false;
            }
            ListAdapter a = ((ListView) d.findViewById(R.id.view_list_dialog_list)).getAdapter();
            // A null adapter counts as not loaded yet; if names repeat, the last match is used.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (name.equals(((StallsCustomer) a.getItem(i)).getNickName())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_list_dialog_list)).performItemClick(null, at[0], 0);
    }

    private JsonObject customer() throws Exception {
        // Scans the whole customer list for customerId; returns null if it is absent, so callers
        // then fail with a NullPointerException.
        for (com.google.gson.JsonElement e : call(UrlUtil.FIND_STALLS_CUSTOMER_URL, null).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("id").getAsLong() == customerId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int rows(CustomListView list) {
        // Gives -1 rather than 0 while there is no adapter, so waits on an empty list cannot pass
        // before loading; header and footer views are subtracted.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Posts to the stand-in with the session's token, as a JSON body or as a form (keys and values). */
    private JsonObject call(String url, String json, String... form) throws Exception {
        JsonObject reply = AppServer.call(url, json, form);
        // The reply's text is the failure message, so a non-200 code shows what the server
        // answered.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply;
    }
}
