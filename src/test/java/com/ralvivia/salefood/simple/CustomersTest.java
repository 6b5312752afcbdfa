/*
 * Tests the contacts tab of home with Robolectric: adding a customer, opening it and editing its
 * name and address. The address is chosen in three steps, from successive region list dialogs.
 * Each check waits for the contacts list to reload and then confirms the saved values with a
 * direct POST to the server. A second test adds two customers with the same sequence number. It
 * expects the second save to be refused with a toast that names the number, and the add screen to
 * stay open.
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
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.activity.CustomerAddActivity;
import com.ralvivia.salefood.simple.activity.CustomerInfoActivity;
import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.model.Region;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Adding a customer from the contacts page, finding it in the list and editing it on its info screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    private Application app;
    private HomeActivity home;
    private View contacts;

    /**
     * Switches home to the contacts tab before each test, so the add button and customer list come
     * from that page.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.view_tab_contacts).performClick();
        contacts = home.findViewById(R.id.contacts_content);
    }

    @Test
    public void anAddedCustomerIsListedAndEdited() throws Exception {
        // The sequence number is entered as text; the info screen later shows it back as 7.
        CustomerAddActivity add = fillAdd("李老板", "13911112222", "7");
        add.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));

        // 通讯录重新加载后点开新客户
        ListView list = (ListView) contacts.findViewById(R.id.customer_list);
        assertTrue(AppServer.await(() -> position(list, "李老板") >= 0));
        list.performItemClick(null, position(list, "李老板"), 0);
        // A tap on the list row starts the info screen from home, so its intent is read from
        // home's shadow.
        CustomerInfoActivity info = open(CustomerInfoActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("13911112222", text(info, R.id.phone));
        assertEquals("7", text(info, R.id.sequence));
        // Captured after the info screen opens, so the later identity check waits for the reload
        // that follows the edits.
        ListAdapter shown = list.getAdapter();

        // The head layout opens an input dialog; confirming it saves the new name, which then
        // shows on the info screen.
        info.findViewById(R.id.head_layout).performClick();
        input("李记");
        assertTrue(AppServer.await(() -> "李记".equals(text(info, R.id.name))));
        // The address layout opens a province list; each pick opens the next level, so the three
        // picks must come in order.
        info.findViewById(R.id.address_layout).performClick();
        pickRegion("广东省");
        pickRegion("广州市");
        pickRegion("白云区");
        assertTrue(AppServer.await(() -> "广东省广州市白云区".equals(text(info, R.id.address))));

        // 通讯录重新加载了改过的客户
        assertTrue(AppServer.await(() -> list.getAdapter() != shown && position(list, "李记") >= 0));
        JsonObject stored = customer("李记");
        assertEquals("13911112222", stored.get("phone").getAsString());
        assertEquals("广东省广州市白云区", stored.get("addressName").getAsString());
    }

    @Test
    public void aTakenSequenceNumberIsRefusedWithTheNumber() throws Exception {
        CustomerAddActivity first = fillAdd("张三", "", "8");
        first.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(first::isFinishing));

        CustomerAddActivity second = fillAdd("李四", "", "8");
        second.findViewById(R.id.confirm_bn).performClick();
        // The expected toast is customer_sequence_exist_promt with the taken number 8 filled in.
        String refused = app.getString(R.string.customer_sequence_exist_promt, "8");
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        // A refused save leaves the second add screen open.
        assertFalse(second.isFinishing());
    }

    // ---- 帮助 ----

    /** Opens the add screen with the contacts page's add button (customers chosen) and fills it in. */
    private CustomerAddActivity fillAdd(String name, String phone, String sequence) {
        // The contacts page's right button starts the add screen from home.
        contacts.findViewById(R.id.right_bn).performClick();
        CustomerAddActivity add = open(CustomerAddActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.remarks_name)).setText(name);
        ((EditText) add.findViewById(R.id.phone_num)).setText(phone);
        ((EditText) add.findViewById(R.id.sequence)).setText(sequence);
        return add;
    }

    /** The list position of the customer of that name, or -1. */
    private static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof StallsCustomer && name.equals(((StallsCustomer) item).getNickName())) {
                return i;
            }
        }
        return -1;
    }

    /** Types into the input dialog that is showing and confirms. */
    private static void input(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once unless the newest dialog is a CustomInputDialog and is showing.
        assertTrue(dialog instanceof CustomInputDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.view_input_content)).setText(content);
        dialog.findViewById(R.id.view_input_positive).performClick();
    }

    /** Waits for a region list to show and picks the named region. */
    private static void pickRegion(String name) throws Exception {
        // Each region level is a new CustomListDialog shown after its data loads, so this waits
        // for the newest dialog to be one and to be visible.
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_list_dialog_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are Region objects, and the first one whose name matches exactly is clicked.
            if (name.equals(((Region) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no region " + name);
    }

    /** The stall's customer of that name as the server keeps it. */
    private JsonObject customer(String name) throws Exception {
        // Posts an empty body to the stall-customer lookup, with the app's stored token in the
        // clientToken header.
        HttpURLConnection conn = (HttpURLConnection) new URL(UrlUtil.FIND_STALLS_CUSTOMER_URL).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("clientToken", UserUtil.getToken(app));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new byte[0]);
        }
        // The \A delimiter makes the Scanner return the whole response as one token, which is then
        // parsed as JSON.
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            for (JsonElement e : JsonParser.parseString(s.next()).getAsJsonObject().getAsJsonArray("data")) {
                // Returns the first entry in data whose nickName matches exactly.
                if (name.equals(e.getAsJsonObject().get("nickName").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no customer " + name);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        // Returns null while no toast has been shown, so awaiting on it does not throw early.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
