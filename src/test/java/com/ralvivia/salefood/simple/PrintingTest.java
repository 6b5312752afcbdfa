/*
 * Drives the wholesale print button through Robolectric after building a stall's data on the app
 * server with the same calls the app makes: an owner, the customer 王五, the vegetable 白菜, one train
 * and a confirmed document. Three paths are checked. Over Bluetooth, the test reads the bytes
 * captured by GpPrintService as GBK text. With the cloud printer, it reads the message the server
 * stored under "cloudPrintMsg". With no printer chosen, only the settings toast appears. Each test
 * counts the captured jobs or stored messages before tapping, so output left by earlier tests does
 * not affect the check. The setup fills documentId, customerId and trainVegetablesId. The
 * Bluetooth test later points documentId at a second document, and openDocument always opens
 * whatever documentId holds.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.gprinter.service.GpPrintService;
import com.ralvivia.salefood.simple.activity.PrintCloudActivity;
import com.ralvivia.salefood.simple.activity.StockWholesaleSimpleInfoActivity;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import marketserver.MarketServer;

/**
 * Printing a wholesale document from its info screen (StockWholesaleSimpleInfoActivity), after
 * choosing the printer on the print settings screen (PrintCloudActivity) as the stall does: over
 * Bluetooth to the Gprinter service, or to the cloud printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    private Application app;
    private MarketServer server;
    /**
     * Id of the document that openDocument shows; the Bluetooth test replaces it midway with a
     * document weighed in jin.
     */
    private long documentId;
    private long customerId;
    /**
     * The train row every document line sells from, kept so a later document can draw on the same
     * stock.
     */
    private long trainVegetablesId;

    /** A logged-in stall with one confirmed wholesale document: 白菜 50 kg at 3, sold to 王五. */
    @Before
    public void aConfirmedDocument() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Kept so the cloud tests can read what the server stored.
        server = AppServer.start();
        AppServer.login(app);
        // Each add call returns the whole reply, whose data object carries the new id; the owner
        // id ties the vegetable and the train to the same owner.
        long ownerId = call(UrlUtil.STALLS_OWNER_ADD_URL, null, "name", "张三").getAsJsonObject("data").get("id").getAsLong();
        customerId = call(UrlUtil.STALLS_CUSTOMER_ADD_URL, null, "name", "王五").getAsJsonObject("data").get("id").getAsLong();
        long vegetablesId = call(UrlUtil.VEGETABLES_ADD_URL, "{\"name\":\"白菜\",\"unit\":\"件\",\"stallsOwnerId\":" + ownerId + "}")
                .getAsJsonObject("data").get("id").getAsLong();
        // One train row of 10 pieces weighing 500; its id, not the vegetable id, is what a
        // document line refers to.
        JsonObject train = call(UrlUtil.TRAIN_ADD_URL, "{\"stallsOwnerId\":" + ownerId + ",\"trainNum\":\"A1\",\"weightMode\":0,"
                + "\"trainVegetables\":[{\"vegetablesId\":" + vegetablesId + ",\"number\":10,\"weight\":500}]}").getAsJsonObject("data");
        trainVegetablesId = train.getAsJsonArray("trainVegetables").get(0).getAsJsonObject().get("id").getAsLong();
        // Gross 52 minus skin 2 gives net 50, and 50 at 3 gives money 150; these are the figures
        // the Bluetooth test later finds as "52-2-0", "50公斤" and "货款：150".
        documentId = document(0, "{\"trainVegetablesId\":" + trainVegetablesId + ",\"mode\":0,"
                + "\"number\":2,\"grossWeight\":52,\"skinWeight\":2,\"netWeight\":50,\"unitPrice\":3,\"money\":150}");
    }

    /** Confirms a document of the one line for the customer, weighed in kg (0) or jin (1); returns its id. */
    private long document(int weightMode, String line) throws Exception {
        // The weightMode value picks kg (0) or jin (1) for the whole document; the new id comes
        // back in data.stockWholesaleId, not in data.id.
        return call(UrlUtil.STOCK_WHOLESALE_ADD_URL, "{\"stallsCustomerId\":" + customerId + ",\"state\":1,\"wesay\":1,"
                + "\"weightMode\":" + weightMode + ",\"wholesaleVegetables\":[" + line + "]}")
                .getAsJsonObject("data").get("stockWholesaleId").getAsLong();
    }

    @Test
    public void aDocumentPrintsOverBluetoothWithItsLinesAndTheCut() throws Exception {
        // The phone's Bluetooth is on (also on the adapter BluetoothUtil took when it was loaded, maybe
        // in an earlier test) and a printer (an imaging device) is paired with it.
        BluetoothAdapter.getDefaultAdapter().enable();
        BluetoothUtil.bluetoothAdapter.enable();
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(printer).setName("GP-58");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(printer).setBluetoothClass(imagingClass());
        // bindService hands the app the binder of the Gprinter service registered in the manifest.
        Intent bind = new Intent("com.gprinter.aidl.GpPrintService").setPackage(app.getPackageName());
        // Robolectric hands this binder to any bindService call that uses an equal intent, so the
        // action and package must match the ones the app binds with; the binder comes from a
        // service that has been created and then bound.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, GpPrintService.class),
                Robolectric.buildService(GpPrintService.class, bind).create().get().onBind(bind));

        // Print settings: Bluetooth, then the printer found by the scan.
        PrintCloudActivity settings = Robolectric.buildActivity(PrintCloudActivity.class).setup().get();
        settings.findViewById(R.id.three_radiobn).performClick();
        // The three broadcasts follow a real scan in order (started, one device found, finished),
        // and the settings screen builds its device list from them.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The list fills asynchronously, so the test waits for exactly one row, the paired
        // printer, before tapping its link button.
        AppServer.await(() -> ((ViewGroup) settings.findViewById(R.id.bondDevices)).getChildCount() == 1);
        ((ViewGroup) settings.findViewById(R.id.bondDevices)).getChildAt(0).findViewById(R.id.link_bluetooth_bn).performClick();
        // After linking, the devices label shows the printer name set on the shadow device.
        assertEquals("GP-58", ((TextView) settings.findViewById(R.id.devices)).getText().toString());

        // GpPrintService keeps captured jobs in static storage across tests, so only a job added
        // after this count is new.
        int before = GpPrintService.getAllData().length;
        StockWholesaleSimpleInfoActivity info = openDocument();
        info.findViewById(R.id.right_bn_one).performClick();
        assertTrue(AppServer.await(() -> GpPrintService.getAllData().length > before));

        byte[] data = GpPrintService.getLastData();
        // GBK decoding is needed so the Chinese labels can be matched as text.
        String text = new String(data, Charset.forName("GBK"));
        // The job must open with this escape pair before any text.
        assertTrue(text.startsWith("\u001b@"));
        // 累计欠款 is 150 because this is the customer's only document and nothing has been paid yet.
        for (String line : Arrays.asList("客户：王五", "品名", "白菜", "2件", "50公斤", "52-2-0", "合计:2件 50公斤", "货款：150",
                "累计欠款：150", "扫码支付")) {
            assertTrue(line + " missing in " + text, text.contains(line));
        }
        // The last three bytes are compared as hex, so a cut of 0x1d 0x56 0x01 reads "1d5601".
        assertEquals("ends with the cut", "1d5601", hex(Arrays.copyOfRange(data, data.length - 3, data.length)));
        assertEquals(app.getString(R.string.wholesale_print_success), latestToast());

        // A document weighed in jin: 12.3 kg at 6 a kg print as 24.6 jin at 3 a jin.
        documentId = document(1, "{\"trainVegetablesId\":" + trainVegetablesId + ",\"mode\":0,\"number\":2,"
                + "\"grossWeight\":12.3,\"netWeight\":12.3,\"unitPrice\":6,\"money\":74}");
        // New baseline, so the jin job is told apart from the kg job printed above.
        int printed = GpPrintService.getAllData().length;
        openDocument().findViewById(R.id.right_bn_one).performClick();
        assertTrue(AppServer.await(() -> GpPrintService.getAllData().length > printed));
        String jin = new String(GpPrintService.getLastData(), Charset.forName("GBK"));
        // 12.3 kg × 2 = 24.6 jin and 6 ÷ 2 = 3 a jin; the pattern lets any two bytes sit between
        // the escape-dollar pair and the price.
        assertTrue(jin, Pattern.compile("24\\.6市斤\u001b\\$..3\u001b").matcher(jin).find());
    }

    @Test
    public void aDocumentPrintsOnTheCloudPrinterOfTheNumberGiven() throws Exception {
        // Print settings: the cloud printer, with its device number.
        PrintCloudActivity settings = Robolectric.buildActivity(PrintCloudActivity.class).setup().get();
        // The second radio button selects the cloud printer; the same link button then confirms
        // the typed device number.
        settings.findViewById(R.id.two_radiobn).performClick();
        ((EditText) settings.findViewById(R.id.device_no_edit)).setText("kdt2-0001");
        settings.findViewById(R.id.link_bluetooth_bn).performClick();
        assertEquals("kdt2-0001", ((TextView) settings.findViewById(R.id.device_no)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.device_status)).getText().toString()
                .contains(app.getString(R.string.printer_normal)));

        // Messages accumulate in the server store across tests, so the check is one more than this
        // count.
        int before = server.store().all("cloudPrintMsg").size();
        StockWholesaleSimpleInfoActivity info = openDocument();
        info.findViewById(R.id.right_bn_one).performClick();

        // The store is read right after the click with no wait, so the assertion relies on the
        // message being stored by the time performClick returns.
        List<JsonObject> sent = server.store().all("cloudPrintMsg");
        assertEquals(before + 1, sent.size());
        JsonObject msg = sent.get(sent.size() - 1);
        assertEquals("kdt2-0001", msg.get("deviceNo").getAsString());
        String detail = msg.get("msgDetail").getAsString();
        // The message body must be framed by the ^XA and ^XZ markers and carry the same document
        // text as the Bluetooth job.
        for (String line : Arrays.asList("^XA", "客户：王五", "白菜", "52-2-0", "货款：150", "累计欠款：150", "^XZ")) {
            assertTrue(line + " missing in " + detail, detail.contains(line));
        }
        assertEquals(app.getString(R.string.wholesale_print_success), latestToast());
    }

    @Test
    public void withNoPrinterChosenNothingIsPrinted() throws Exception {
        // This test never opens the settings screen, so the print button has no printer to send
        // to.
        int before = server.store().all("cloudPrintMsg").size();
        StockWholesaleSimpleInfoActivity info = openDocument();
        info.findViewById(R.id.right_bn_one).performClick();
        assertEquals(before, server.store().all("cloudPrintMsg").size());
        // The app's own hint to set up printing is the expected toast.
        assertEquals(app.getString(R.string.setting_print), latestToast());
    }

    /** Opens the document as the list of confirmed documents does, and waits until it shows. */
    private StockWholesaleSimpleInfoActivity openDocument() throws Exception {
        // The extra key is used exactly as written, since the info screen reads the document id
        // under that key.
        Intent intent = new Intent(app, StockWholesaleSimpleInfoActivity.class).putExtra("stockwholesleId", documentId);
        StockWholesaleSimpleInfoActivity info = Robolectric.buildActivity(StockWholesaleSimpleInfoActivity.class, intent).setup().get();
        // The customer field only shows 王五 once the document has loaded from the server, so
        // tapping print any earlier could act on an empty screen.
        assertTrue(AppServer.await(() -> "王五".equals(((TextView) info.findViewById(R.id.stalls_customer_edit)).getText().toString())));
        return info;
    }

    /**
     * Builds a device class that carries only the imaging major class, which is how the paired
     * device reports itself as a printer.
     */
    private static BluetoothClass imagingClass() {
        Parcel p = Parcel.obtain();
        p.writeInt(BluetoothClass.Device.Major.IMAGING);
        // Rewinding to position 0 lets createFromParcel read back the int that was just written.
        p.setDataPosition(0);
        return BluetoothClass.CREATOR.createFromParcel(p);
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The app's toasts put their text in a custom view under R.id.text, so the text is read
        // from that view rather than from the toast itself.
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte still gives two digits here, because %x on a Byte adds 256; 0x1d,
            // 0x56 and 0x01 give "1d", "56" and "01".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Posts to the stand-in as the logged-in app does (a JSON body, or else the form); the reply must be 200. */
    private static JsonObject call(String url, String json, String... form) throws Exception {
        // Sends a JSON body when one is given, otherwise the alternating key-value form; the full
        // reply is returned, so callers read data themselves.
        JsonObject o = AppServer.call(url, json, form);
        // The reply text is the failure message, so a rejected call shows what the server
        // answered.
        assertEquals(o.toString(), 200, o.get("code").getAsInt());
        return o;
    }
}
