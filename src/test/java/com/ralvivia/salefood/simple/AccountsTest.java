/*
 * Drives the capital-account screens of a logged-in stall under Robolectric, against the local
 * server that AppServer starts, and checks both what the screens show and the balances the server
 * reports. Before each test, a fresh login creates one boss-side account holding 500 and one
 * stall-side account holding 100. Screens are opened through open(), and the app's network replies
 * are pumped with AppServer.await. balance() and call() post straight to the server, either to
 * seed data behind the screens or to read the result.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.AccountMoneyInfoActivity;
import com.ralvivia.salefood.simple.activity.CapitalAccountActivity;
import com.ralvivia.salefood.simple.activity.CapitalAccountDayInfoActivity;
import com.ralvivia.salefood.simple.activity.CapitalAccountInfoActivity;
import com.ralvivia.salefood.simple.activity.FundsTransferActivity;
import com.ralvivia.salefood.simple.activity.FundsTransferAddActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Moving money between the boss's and the stall's capital accounts, and the balances the account screens show. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Set before each test; call() and the server calls read the login token from this
     * application's preferences.
     */
    private Application app;
    /**
     * Boss-side cash account (ascription 0) that starts at 500.
     */
    private long bossAccountId;
    /**
     * Stall-side cash account (ascription 1) that starts at 100.
     */
    private long stallAccountId;

    /**
     * Login must come before the accounts, because AppServer.account posts with the token that
     * login stores.
     */
    @Before
    public void stall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        bossAccountId = AppServer.account("老板现金", 500, 0, 0);
        stallAccountId = AppServer.account("档口现金", 100, 1, 0);
    }

    @Test
    public void aTransferMovesMoneyAndTheAccountScreensFollowIt() throws Exception {
        CapitalAccountActivity accounts = open(CapitalAccountActivity.class, new Intent());
        accounts.findViewById(R.id.right_bn).performClick();
        // The title-bar button opens a popup menu read from the latest popup window Robolectric
        // tracks; its entry at index 1 starts FundsTransferActivity, which the next line picks up.
        ViewGroup menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.view_pop_list);
        menu.getChildAt(1).performClick();
        FundsTransferActivity transfers = open(FundsTransferActivity.class, shadowOf(app).getNextStartedActivity());
        transfers.findViewById(R.id.right_bn).performClick();
        // The add screen is started for a result, so its intent is kept; the result is handed back
        // by hand further down, since the separately built activities do not pass it on
        // themselves.
        Intent addIntent = shadowOf(transfers).getNextStartedActivityForResult().intent;
        FundsTransferAddActivity add = open(FundsTransferAddActivity.class, addIntent);
        Spinner out = add.findViewById(R.id.account_out);
        Spinner in = add.findViewById(R.id.account_in);
        // Both spinners fill from the server asynchronously; two entries in the in spinner means
        // both accounts have loaded before positions are picked.
        assertTrue(AppServer.await(() -> in.getAdapter() != null && in.getAdapter().getCount() == 2));
        // Position 0 is the boss account and position 1 the stall account, as the transfer row's
        // names below confirm; 200 moves the boss side from 500 to 300 and the stall side from 100
        // to 300.
        out.setSelection(0);
        in.setSelection(1);
        ((EditText) add.findViewById(R.id.funds_transfer_money)).setText("200");
        add.findViewById(R.id.confirm_bn).performClick();
        // The add screen finishes only after the server accepts the transfer, so this waits for
        // the round trip.
        assertTrue(AppServer.await(add::isFinishing));
        // Passing the add screen's result code back lets the transfers list reload and show the
        // new row.
        shadowOf(transfers).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        ListView list = transfers.findViewById(R.id.list);
        // rows() strips header and footer views, so a count of 1 means exactly one transfer.
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        View transfer = rows(list).getView(0, null, list);
        assertEquals("老板现金", text(transfer, R.id.out_name));
        assertEquals("档口现金", text(transfer, R.id.in_name));
        assertEquals(300, balance(bossAccountId), 0.001);
        assertEquals(300, balance(stallAccountId), 0.001);

        // 账户列表: 余额和收支
        CapitalAccountActivity again = open(CapitalAccountActivity.class, new Intent());
        // A freshly opened account list loads again from the server, so it reflects the transfer.
        ListView accountList = again.findViewById(R.id.list);
        assertTrue(AppServer.await(() -> rows(accountList) != null && rows(accountList).getCount() == 2));
        // Row 1 is the stall account: collection is the 200 it took in, and money is its balance,
        // 100 + 200 = 300.
        View stallRow = rows(accountList).getView(1, null, accountList);
        assertEquals("档口现金", text(stallRow, R.id.name));
        assertEquals("300", text(stallRow, R.id.money));
        assertEquals("200", text(stallRow, R.id.collection));
        // Both header totals come from the single transfer: 200元 received by stall accounts and
        // 200元 paid out by boss accounts.
        assertEquals("200元", text(again.getWindow().getDecorView(), R.id.stalls_account_get_money));
        assertEquals("200元", text(again.getWindow().getDecorView(), R.id.boss_account_set_money));

        // 账户明细, 再到当日明细
        stallRow.performClick();
        // The stall row opens that account's details: start 100, received 200, total 300, and one
        // day row.
        CapitalAccountInfoActivity info = open(CapitalAccountInfoActivity.class, shadowOf(app).getNextStartedActivity());
        ListView days = info.findViewById(R.id.list);
        assertTrue(AppServer.await(() -> rows(days) != null && rows(days).getCount() == 1));
        assertEquals("300", text(info.getWindow().getDecorView(), R.id.total_money));
        assertEquals("100", text(info.getWindow().getDecorView(), R.id.start_money));
        assertEquals("200", text(info.getWindow().getDecorView(), R.id.total_get_money));
        View day = rows(days).getView(0, null, days);
        assertEquals("300", text(day, R.id.money));
        // Item positions count the list's header views, so getHeaderViewsCount() is the position
        // of the first data row.
        days.performItemClick(day, days.getHeaderViewsCount(), 0);
        CapitalAccountDayInfoActivity dayInfo = open(CapitalAccountDayInfoActivity.class, shadowOf(app).getNextStartedActivity());
        ListView items = dayInfo.findViewById(R.id.list);
        // The day's details hold one item, the incoming transfer, shown with the text of
        // capital_account_info_type_10.
        assertTrue(AppServer.await(() -> rows(items) != null && rows(items).getCount() == 1));
        assertEquals("200", text(dayInfo.getWindow().getDecorView(), R.id.get_money));
        assertEquals(app.getString(R.string.capital_account_info_type_10), text(rows(items).getView(0, null, items), R.id.type));
    }

    @Test
    public void theDaysAccountSummaryShowsEachAccountsInAndOut() throws Exception {
        // Seeds straight on the server: 200 from boss to stall, then a 30 payment from the stall
        // account under a new payment type. Everything is dated now, so it falls on today's
        // summary.
        call("expend/fundsTransferAdd", null, "outAccount", "" + bossAccountId, "inAccount", "" + stallAccountId,
                "money", "200", "time", now(), "remarks", "");
        // The payment type must exist first; otherPaymentAdd takes the id from its reply's data.
        long typeId = call("expend/otherPaymentTypeAdd", null, "name", "水电").getAsJsonObject().get("id").getAsLong();
        call("expend/otherPaymentAdd", null, "typeId", "" + typeId, "accountId", "" + stallAccountId, "money", "30",
                "time", now(), "remarks", "");

        AccountMoneyInfoActivity summary = open(AccountMoneyInfoActivity.class, new Intent());
        LinearLayout content = summary.findViewById(R.id.content_list);
        // The summary adds one child per account to a LinearLayout, so a child count of 2 means
        // the reply has been drawn.
        assertTrue(AppServer.await(() -> content.getChildCount() == 2));
        // Boss account net is -200 (the transfer out); stall account net is 200 - 30 = 170.
        assertEquals("-200", text(content.getChildAt(0), R.id.money));
        assertEquals("170", text(content.getChildAt(1), R.id.money));
        // Totals are 200 in (the transfer into the stall) and 230 out (200 transferred + 30 paid).
        assertEquals("200", text(summary.getWindow().getDecorView(), R.id.account_get_money));
        assertEquals("230", text(summary.getWindow().getDecorView(), R.id.account_set_money));

        // Tapping the stall row opens its day details with two items, 200 in and 30 out.
        content.getChildAt(1).performClick();
        CapitalAccountDayInfoActivity dayInfo = open(CapitalAccountDayInfoActivity.class, shadowOf(app).getNextStartedActivity());
        ListView items = dayInfo.findViewById(R.id.list);
        assertTrue(AppServer.await(() -> rows(items) != null && rows(items).getCount() == 2));
        assertEquals("200", text(dayInfo.getWindow().getDecorView(), R.id.get_money));
        assertEquals("30", text(dayInfo.getWindow().getDecorView(), R.id.set_money));
    }

    @Test
    public void aTransferMustGoBetweenABossAndAStallAccountAndHaveAnAmount() throws Exception {
        // A second stall-side account (ascription 1, type 2) starting at 0, so the spinners list
        // three accounts.
        AppServer.account("档口微信", 0, 1, 2);
        FundsTransferAddActivity add = open(FundsTransferAddActivity.class, new Intent());
        Spinner out = add.findViewById(R.id.account_out);
        Spinner in = add.findViewById(R.id.account_in);
        assertTrue(AppServer.await(() -> in.getAdapter() != null && in.getAdapter().getCount() == 3));
        // If the spinner lists accounts in the order they were added, as the first test's names
        // show for positions 0 and 1, then positions 1 and 2 are both stall-side accounts.
        out.setSelection(1);
        in.setSelection(2);
        // With the amount still empty, the screen refuses for the missing amount before it checks
        // the pair of accounts.
        add.findViewById(R.id.confirm_bn).performClick();
        assertEquals(app.getString(R.string.funds_transfer_money_null), toast());
        ((EditText) add.findViewById(R.id.funds_transfer_money)).setText("50");
        add.findViewById(R.id.confirm_bn).performClick();
        // Once an amount is given, the same pair of accounts is refused.
        assertEquals(app.getString(R.string.funds_transfer_err), toast());
        // No loading view appears when nothing is posted, and the stall balance staying at 100
        // confirms this at the server.
        assertNull("nothing was sent", add.findViewById(R.id.loadingImageView));
        assertFalse(add.isFinishing());
        assertEquals(100, balance(stallAccountId), 0.001);
    }

    // ---- helpers ----

    private static String now() {
        // Current time in the pattern the server calls use, so seeded records land on today.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /**
     * Reads every account from the server and returns this id's money; an unknown id fails the
     * test instead of returning 0.
     */
    private double balance(long id) throws Exception {
        for (JsonElement e : call("userInfo/findCapitalAccount", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject().get("money").getAsDouble();
            }
        }
        throw new AssertionError("no account " + id);
    }

    /**
     * Fails with a ClassCastException or NullPointerException if the id is missing or is not a
     * TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Lists with header or footer views wrap their adapter in HeaderViewListAdapter; unwrapping it
     * gives counts and positions of data rows only. It is null until the screen sets an adapter,
     * which the await conditions check for.
     */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so clicks
     * and view lookups work at once.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The app's toasts carry their message in a custom view's text child; this fails with a
     * NullPointerException if no toast was shown.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Posts to the market server with the logged-in token: a JSON body, or else the form kv; returns data. */
    private JsonElement call(String path, String json, String... kv) throws Exception {
        // path is relative to UrlUtil.BASE_URL; any reply code other than 200 fails the test, with
        // the whole reply as the message.
        JsonObject reply = AppServer.call(UrlUtil.BASE_URL + path, json, kv);
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.get("data");
    }
}
