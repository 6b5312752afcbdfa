/*
 * Drives the capital-account screens through Robolectric against the server that AppServer logs in
 * to. One test adds an account through the top-right menu, reads it back from the list, then edits
 * it from the icon on its row. The other test sets up two accounts over the API and moves money
 * between them. It then checks that the delete prompt on the edit screen only shows the refusal
 * toast and leaves the screen open. The helpers find rows by account name and post to the server
 * with the session token. Each await is wrapped in assertTrue, so a condition that never comes
 * true fails the test.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.CapitalAccountActivity;
import com.ralvivia.salefood.simple.activity.CapitalAccountAddActivity;
import com.ralvivia.salefood.simple.activity.CapitalAccountEditActivity;
import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stall's capital accounts: added and edited from the accounts screen, and a used one kept. */
@RunWith(RobolectricTestRunner.class)
public class CapitalAccountsTest {

    private Application app;
    private HomeActivity home;

    /**
     * Logs in before any activity is built, so the home screen and every screen opened from it
     * have a session.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void anAccountIsAddedThenEdited() throws Exception {
        CapitalAccountActivity accounts = openAccounts();
        // The right button does not start a screen directly; it shows a popup menu, read back
        // through the application shadow.
        accounts.findViewById(R.id.right_bn).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.view_pop_list)).getChildAt(0).performClick();
        // The first menu entry starts the add screen for a result, so the intent is later passed
        // back to receiveResult.
        Intent toAdd = shadowOf(accounts).getNextStartedActivityForResult().intent;
        CapitalAccountAddActivity add = open(CapitalAccountAddActivity.class, toAdd);
        type(add, R.id.account_name, "档口微信");
        type(add, R.id.account_start_money, "500");
        ((Spinner) add.findViewById(R.id.account_type)).setSelection(2);
        ((Spinner) add.findViewById(R.id.account_ascription)).setSelection(1);
        add.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));
        // Passes the add screen's result code back to the accounts screen with null data, which is
        // what makes the list reload in this test.
        shadowOf(accounts).receiveResult(toAdd, shadowOf(add).getResultCode(), null);

        ListView list = (ListView) accounts.findViewById(R.id.list);
        // The list is filled asynchronously, and account returns null until an adapter holding the
        // new name appears.
        assertTrue(AppServer.await(() -> account(list, "档口微信") != null));
        CapitalAccount added = account(list, "档口微信");
        assertEquals(2, added.getAccountType());
        assertEquals(1, added.getAccountAscription());
        assertEquals(500, added.getMoney(), 0.001);

        // 行上的图标打开修改
        Intent toEdit = editFromRow(accounts, list, "档口微信");
        // The adapter is captured before the edit so that the identity check further down can tell
        // when the list has been rebuilt.
        ListAdapter shown = list.getAdapter();
        CapitalAccountEditActivity edit = open(CapitalAccountEditActivity.class, toEdit);
        // The edit screen shows the start money as the plain string 500, so a whole-number double
        // is expected without decimals.
        assertEquals("500", ((EditText) edit.findViewById(R.id.account_start_money)).getText().toString());
        type(edit, R.id.account_name, "档口微信钱包");
        type(edit, R.id.account_start_money, "800");
        edit.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(edit::isFinishing));
        shadowOf(accounts).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        // Compares adapter identity rather than contents, because the reload installs a new
        // adapter.
        assertTrue(AppServer.await(() -> list.getAdapter() != shown));
        assertEquals(800, account(list, "档口微信钱包").getMoney(), 0.001);
        // The edit changes only the name and money, so the ascription chosen when adding (position
        // 1) must survive the save.
        assertEquals(1, account(list, "档口微信钱包").getAccountAscription());
    }

    @Test
    public void aUsedAccountIsNotDeleted() throws Exception {
        // Two accounts are created through the API with ascriptions 0 and 1, then 300 is
        // transferred between them, so both have records and neither may be deleted.
        long boss = addAccount("老板现金", 0, 1000);
        long stalls = addAccount("档口现金", 1, 0);
        // 转过账, 两个账户都有了收支记录
        assertEquals(200, call(UrlUtil.FUNDS_TRANSFER_ADD_URL, "outAccount", "" + boss, "inAccount", "" + stalls,
                "money", "300", "time", "2026-01-05 10:00:00").get("code").getAsInt());

        CapitalAccountActivity accounts = openAccounts();
        ListView list = (ListView) accounts.findViewById(R.id.list);
        assertTrue(AppServer.await(() -> account(list, "老板现金") != null));
        CapitalAccountEditActivity edit = open(CapitalAccountEditActivity.class, editFromRow(accounts, list, "老板现金"));
        // The right button on the edit screen asks for deletion through a CustomDialog; confirming
        // it triggers the server call.
        edit.findViewById(R.id.right_bn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CustomDialog);
        prompt.findViewById(R.id.view_dialog_positive).performClick();
        String used = app.getString(R.string.capital_account_use);
        // The refusal is shown as the capital_account_use string in the app's own toast view, so
        // the check compares that text.
        assertTrue(AppServer.await(() -> used.equals(toast())));
        // A refused delete must leave the edit screen open.
        assertFalse(edit.isFinishing());
    }

    // ---- 帮助 ----

    /** Opens the accounts screen from home's day checkout entry. */
    private CapitalAccountActivity openAccounts() {
        // The day checkout entry on home opens the accounts screen with a plain startActivity, so
        // getNextStartedActivity picks it up.
        home.findViewById(R.id.daylay_checkout).performClick();
        return open(CapitalAccountActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** Taps the icon on the account's row; returns the intent it starts (for a result). */
    private Intent editFromRow(CapitalAccountActivity accounts, ListView list, String name) {
        // Robolectric does not lay out ListView children on its own; populateItems creates the row
        // views so getChildAt can find them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView nameView = (TextView) row.findViewById(R.id.name);
            // Rows without a name view are skipped, and the first row whose name text matches
            // exactly is the one tapped.
            if (nameView != null && name.equals(nameView.getText().toString())) {
                row.findViewById(R.id.icon).performClick();
                return shadowOf(accounts).getNextStartedActivityForResult().intent;
            }
        }
        // Reaching here means no laid-out row showed the name, which fails the test.
        throw new AssertionError("no row " + name);
    }

    /** The listed account of that name, or null. */
    private static CapitalAccount account(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter means the list has not loaded yet, and that is reported as not found so
        // await can keep checking.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CapitalAccount && name.equals(((CapitalAccount) item).getName())) {
                return (CapitalAccount) item;
            }
        }
        return null;
    }

    private long addAccount(String name, int ascription, double startMoney) throws Exception {
        JsonObject a = new JsonObject();
        a.addProperty("name", name);
        a.addProperty("accountAscription", ascription);
        a.addProperty("accountType", 0);
        a.addProperty("startMoney", startMoney);
        // Returns data.id from the reply without checking its code, so a failed add shows up as an
        // error while reading the id.
        return call(UrlUtil.CAPITAL_ACCOUNT_ADD_URL, a.toString()).getAsJsonObject("data").get("id").getAsLong();
    }

    /** Posts to the stand-in with the session's token: a JSON body (one argument) or a form (keys and values). */
    private JsonObject call(String url, String... bodyOrForm) throws Exception {
        // With exactly one argument it is sent as the JSON body; otherwise the body is null and
        // the arguments are read as alternating keys and values. For example, the transfer call
        // passes eight strings as four form fields. The array is passed along in both cases.
        return AppServer.call(url, bodyOrForm.length == 1 ? bodyOrForm[0] : null, bodyOrForm);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        // Returns null while no toast has been shown, so awaiting on it does not throw before the
        // toast appears.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
