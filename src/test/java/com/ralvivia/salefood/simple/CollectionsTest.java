/*
 * Tests arrears collection against the server through Robolectric with native graphics, which the
 * QR image needs. Before each test it creates an owner, a customer, a cash account and a train
 * with one vegetable row. Wholesale documents are then sold from that row to the customer for set
 * amounts. The tests collect arrears from the current-arrears list, from the old-arrears tab and
 * through a scanned QR code, and they check an over-collection that is refused. Every result is
 * checked by asking the server for the document's arrears or the account's balance.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.CashCollectionActivity;
import com.ralvivia.salefood.simple.activity.CashStockPaymentActivity;
import com.ralvivia.salefood.simple.activity.CollectionMoneyActivity;
import com.ralvivia.salefood.simple.activity.ManyArrearsCollectionActivity;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.QrcodeUtils;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.zxing.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Collecting a customer's arrears: one document, several documents, and by the receipt's QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionsTest {

    private Application app;
    private long customerId;
    private long accountId;
    private long rowId;

    /**
     * Creates the data the collections need. The customer owns the sold documents, the single
     * account is the one pickAccount chooses, and the row id ties every sale to the train's one
     * vegetable row.
     */
    @Before
    public void stall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        long ownerId = AppServer.add("stallsOwnerAdd", "张货主");
        customerId = AppServer.add("stallsCustomerAdd", "李客户");
        accountId = AppServer.account("现金", 0, 1, 0);
        JsonObject train = call("train/trainAdd", "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"T1\",\"weightMode\":0,"
                + "\"trainVegetables\":[{\"vegetablesName\":\"白菜\",\"vegetablesUnit\":\"件\",\"number\":10,\"weight\":100}]}").getAsJsonObject();
        // The train reply holds its vegetable rows with server ids, and the first row's id is the
        // one each sale refers to.
        rowId = train.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
    }

    @Test
    public void collectingPartOfOneDocumentLowersItsArrears() throws Exception {
        long docId = sell(50);
        CollectionMoneyActivity home = Robolectric.buildActivity(CollectionMoneyActivity.class, new Intent()).setup().get();
        ListView nowList = home.findViewById(R.id.now_money_list);
        // Unwraps any header adapter before counting, so the single document shows up as a count
        // of exactly one.
        assertTrue(AppServer.await(() -> rows(nowList) != null && rows(nowList).getCount() == 1));
        // Builds the row view straight from the adapter with no convertView, and taps its
        // collection button without laying out the list.
        rows(nowList).getView(0, null, nowList).findViewById(R.id.collection_bn).performClick();

        // The collection screen is started from the row's button and appears on the application's
        // shadow rather than the activity's.
        CashCollectionActivity cash = open(CashCollectionActivity.class, shadowOf(app).getNextStartedActivity());
        LinearLayout owners = cash.findViewById(R.id.owner_collection_list);
        assertTrue(AppServer.await(() -> owners.getChildCount() == 1));
        // The owner's row shows the full 50 owed before anything is typed in.
        assertEquals("50", ((TextView) owners.getChildAt(0).findViewById(R.id.amount_owed)).getText().toString());
        ((EditText) owners.getChildAt(0).findViewById(R.id.amount_received)).setText("30");
        ((EditText) owners.getChildAt(0).findViewById(R.id.discount_amount)).setText("5");
        cash.findViewById(R.id.now_accounts_bn).performClick();
        // The account button opens an AlertDialog listing accounts; choosing one sends the
        // collection.
        pickAccount();
        assertTrue(AppServer.await(cash::isFinishing));

        // Of 50 owed, 30 is received and 5 is discounted, so the arrears fall to 50 - 30 - 5 = 15.
        assertEquals(15, arrears(docId), 0.001);
        TextView totals = home.findViewById(R.id.now_total_money_info);
        // The home totals use the collection_info format filled with received 30, discount 5 and
        // remaining 15.
        assertTrue(AppServer.await(() -> totals.getText().toString().equals(
                String.format(app.getString(R.string.collection_info), "30", "5", "15"))));
    }

    @Test
    public void collectingSeveralDocumentsOfACustomerClearsThem() throws Exception {
        long first = sell(40);
        long second = sell(25);
        CollectionMoneyActivity home = Robolectric.buildActivity(CollectionMoneyActivity.class, new Intent()).setup().get();
        ((ViewGroup) home.findViewById(R.id.tool_bar)).getChildAt(1).performClick();
        GridLayout customers = home.findViewById(R.id.old_money_list);
        assertTrue(AppServer.await(() -> cell(customers, "李客户") != null));
        // The customer's cell adds up both documents, 40 + 25 = 65.
        assertEquals("65", ((TextView) cell(customers, "李客户").findViewById(R.id.money)).getText().toString());
        cell(customers, "李客户").performClick();
        ManyArrearsCollectionActivity many = open(ManyArrearsCollectionActivity.class, shadowOf(app).getNextStartedActivity());
        ListView documents = many.findViewById(R.id.collection_list);
        assertTrue(AppServer.await(() -> rows(documents) != null && rows(documents).getCount() == 2));
        // Tapping each row's view selects that document, so both are included when the confirm
        // button is pressed.
        rows(documents).getView(0, null, documents).performClick();
        rows(documents).getView(1, null, documents).performClick();
        many.findViewById(R.id.stock_confirm_bn).performClick();

        // Confirming starts the stock payment screen for a result, carrying the two selected
        // documents.
        Intent next = shadowOf(many).getNextStartedActivityForResult().intent;
        CashStockPaymentActivity pay = open(CashStockPaymentActivity.class, next);
        assertEquals("65", ((TextView) pay.findViewById(R.id.total_amount_owed_money)).getText().toString());
        // Before the right button the received total is not 65; after the tap it equals the 65
        // owed.
        pay.findViewById(R.id.right_bn).performClick();
        assertEquals("65", ((TextView) pay.findViewById(R.id.total_amount_received_money)).getText().toString());
        // 账户载入时盖着的"加载中"消失后再选账户
        assertTrue(AppServer.await(() -> pay.findViewById(R.id.loadingImageView) == null));
        pay.findViewById(R.id.now_accounts_bn).performClick();
        pickAccount();
        assertTrue(AppServer.await(pay::isFinishing));
        // Result code 3 is what the payment screen sets when it finishes after paying.
        assertEquals(3, shadowOf(pay).getResultCode());

        assertEquals(0, arrears(first), 0.001);
        assertEquals(0, arrears(second), 0.001);
        // Both documents are cleared, so their 65 ends up as the chosen account's balance.
        assertEquals(65, balance(accountId), 0.001);
    }

    @Test
    public void theReceiptsQrCodeOpensCollectionOfItsDocument() throws Exception {
        long docId = sell(20);
        // The receipt's QR text carries the document id as b, a as 1 and the first stall's id as
        // c.
        long stallsId = ((StallsUser) UserUtil.getBossUser(app).getStalls().get(0)).getId();
        Bitmap qr = QrcodeUtils.createQRImage(UrlUtil.QRCODE_SXFAGG_URL + "?b=" + docId + "&a=1&c=" + stallsId, 300, 300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        // 相册选图交回的 content:// 图片
        Uri image = Uri.parse("content://media/external/images/media/1");
        // Registers the PNG bytes under a content URI, so the capture screen reads this image when
        // a gallery result comes back.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));

        CollectionMoneyActivity home = Robolectric.buildActivity(CollectionMoneyActivity.class, new Intent()).setup().get();
        // The camera permission is granted before the scan button is tapped.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        home.findViewById(R.id.qrcode_tools_bn).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        CaptureActivity capture = open(CaptureActivity.class, scan);
        capture.findViewById(R.id.pick_image_bn).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        // Passes the picked image URI back to the capture screen; it decodes the QR code and
        // finishes with RESULT_OK at once.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture screen's result intent is forwarded to home, which opens collection for the
        // decoded document.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CashCollectionActivity.class.getName(), next.getComponent().getClassName());
        CashCollectionActivity cash = open(CashCollectionActivity.class, next);
        LinearLayout owners = cash.findViewById(R.id.owner_collection_list);
        assertTrue(AppServer.await(() -> owners.getChildCount() == 1));
        // The right button is tapped before choosing an account, and the document's arrears then
        // drop to 0, so the whole 20 is collected.
        cash.findViewById(R.id.right_bn).performClick();
        cash.findViewById(R.id.now_accounts_bn).performClick();
        pickAccount();
        assertTrue(AppServer.await(cash::isFinishing));
        assertEquals(0, arrears(docId), 0.001);
    }

    @Test
    public void collectingMoreThanIsOwedIsRefused() throws Exception {
        // Opens collection for one document straight from an intent extra. Received 45 plus
        // discount 10 makes 55, which is more than the 50 owed.
        long docId = sell(50);
        Intent intent = new Intent(app, CashCollectionActivity.class);
        intent.putExtra("stockWholesaleId", docId);
        CashCollectionActivity cash = open(CashCollectionActivity.class, intent);
        LinearLayout owners = cash.findViewById(R.id.owner_collection_list);
        assertTrue(AppServer.await(() -> owners.getChildCount() == 1));
        ((EditText) owners.getChildAt(0).findViewById(R.id.amount_received)).setText("45");
        ((EditText) owners.getChildAt(0).findViewById(R.id.discount_amount)).setText("10");
        cash.findViewById(R.id.now_accounts_bn).performClick();
        pickAccount();
        // No loading view is on screen, which shows the refusal happened before any request was
        // made.
        assertNull("nothing was sent", cash.findViewById(R.id.loadingImageView));
        assertEquals(app.getString(R.string.customer_payment_err_two), toast());
        assertFalse(cash.isFinishing());
        // The document still owes the full 50 on the server.
        assertEquals(50, arrears(docId), 0.001);
    }

    // ---- helpers ----

    /** A confirmed wholesale document of the customer for the given money, nothing paid. */
    private long sell(double money) throws Exception {
        // Posts a wholesale document with state 1 and one line on the train's row priced at money,
        // and returns the new document's id.
        return call("wholesale/stockWholesaleAdd", "{\"stallsCustomerId\":" + customerId + ",\"state\":1,"
                + "\"wholesaleVegetables\":[{\"trainVegetablesId\":" + rowId + ",\"number\":1,\"netWeight\":10,\"money\":" + money + "}]}").getAsJsonObject().get("stockWholesaleId").getAsLong();
    }

    private double arrears(long docId) throws Exception {
        // Looks through the server's current-arrears documents for the id. In the
        // several-documents test this lookup still finds cleared documents, at 0 arrears.
        JsonArray docs = call("receivables/findStockNowArrears", null).getAsJsonArray();
        for (JsonElement e : docs) {
            if (e.getAsJsonObject().get("id").getAsLong() == docId) {
                return e.getAsJsonObject().get("arrears").getAsDouble();
            }
        }
        throw new AssertionError("no document " + docId);
    }

    private double balance(long id) throws Exception {
        // Reads the server's account list and returns the money of the account with that id.
        for (JsonElement e : call("userInfo/findCapitalAccount", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject().get("money").getAsDouble();
            }
        }
        throw new AssertionError("no account " + id);
    }

    /** The customer's cell on the old-arrears tab, or null. */
    private static View cell(GridLayout customers, String name) {
        // Matches a child by the exact text of its customer view; children without that view are
        // skipped.
        for (int i = 0; i < customers.getChildCount(); i++) {
            TextView customer = customers.getChildAt(i).findViewById(R.id.customer);
            if (customer != null && customer.getText().toString().equals(name)) {
                return customers.getChildAt(i);
            }
        }
        return null;
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // A ListView with headers or footers wraps its adapter, so this unwraps it to count and
        // build only the data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks the first (only) capital account in the account dialog. */
    private static void pickAccount() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Taps the first item of the latest AlertDialog; setUp creates just one capital account.
        shadowOf(dialog).clickOnItem(0);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message from the text view inside the toast's own view.
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Posts to the market server with the logged-in token: a JSON body, or else the form kv; returns data. */
    private JsonElement call(String path, String json, String... kv) throws Exception {
        // Joins the path to the base URL and fails the test, showing the whole reply, unless its
        // code is 200.
        JsonObject reply = AppServer.call(UrlUtil.BASE_URL + path, json, kv);
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.get("data");
    }
}
