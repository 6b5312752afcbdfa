/*
 * Tests borrowing and lending money, and repaying either, through the app's screens under
 * Robolectric against the local server that AppServer starts. Each test logs in afresh with one
 * stall-side cash account holding 500, and every amount moves through it. balance() therefore
 * tracks each step: borrowed money raises it, lent money lowers it, and repayments run the other
 * way. Some tests seed a debt straight on the server with call() before opening screens. Others
 * check that bad input is refused with a toast before anything is sent.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.BorrowAddActivity;
import com.ralvivia.salefood.simple.activity.BorrowRepaymentActivity;
import com.ralvivia.salefood.simple.activity.BorrowingRepayentActivity;
import com.ralvivia.salefood.simple.activity.LoanedAddActivity;
import com.ralvivia.salefood.simple.activity.LoanedRepaymentActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Money borrowed and lent, and their repayments: what is still owed, and the account they go through. */
@RunWith(RobolectricTestRunner.class)
public class BorrowLendTest {

    private Application app;
    /**
     * The only account, stall-side (ascription 1) cash starting at 500; since it is the only one,
     * every account spinner lands on it.
     */
    private long accountId;

    @Before
    public void stall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        accountId = AppServer.account("档口现金", 500, 1, 0);
    }

    @Test
    public void borrowedMoneyIsRepaidFromTheList() throws Exception {
        // One screen holds both the borrowed and the lent lists; unless the tool bar is switched,
        // its title-bar button opens the borrow form.
        BorrowingRepayentActivity home = open(BorrowingRepayentActivity.class, new Intent());
        home.findViewById(R.id.right_bn).performClick();
        BorrowAddActivity add = open(BorrowAddActivity.class, shadowOf(app).getNextStartedActivity());
        // Submitting needs the account spinner filled from the server first.
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.funds_account)).getAdapter() != null));
        ((EditText) add.findViewById(R.id.borrower)).setText("王五");
        ((EditText) add.findViewById(R.id.borrow_money)).setText("100");
        add.findViewById(R.id.submit_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));
        // Borrowing 100 adds it to the account: 500 + 100 = 600.
        assertEquals(600, balance(accountId), 0.001);

        ListView list = home.findViewById(R.id.borrow_list);
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        // Each borrow row has its own repayment button, which opens the repayment screen for that
        // debt.
        rows(list).getView(0, null, list).findViewById(R.id.repayment_bn).performClick();
        BorrowRepaymentActivity repay = open(BorrowRepaymentActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("100元", text(repay.getWindow().getDecorView(), R.id.debt_money));
        assertTrue(AppServer.await(() -> ((Spinner) repay.findViewById(R.id.payment_account)).getAdapter() != null));
        ((EditText) repay.findViewById(R.id.payment_money)).setText("40");
        // The unpaid amount updates as the amount is typed, before anything is sent: 100 - 40 =
        // 60.
        assertEquals("60元", text(repay.getWindow().getDecorView(), R.id.non_payment_money));
        repay.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(repay::isFinishing));

        // The row now shows 60 still owed, and the account has paid out 40: 600 - 40 = 560.
        assertTrue(AppServer.await(() -> text(rows(list).getView(0, null, list), R.id.non_repayment_money).equals("60")));
        assertEquals(560, balance(accountId), 0.001);
        // 删除借入款连同还款: 账户回到期初
        rows(list).getView(0, null, list).findViewById(R.id.delete_bn).performClick();
        // Confirming deletes the borrow together with its repayment, undoing +100 and -40 to leave
        // 500.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(AppServer.await(() -> rows(list).getCount() == 0));
        assertEquals(500, balance(accountId), 0.001);
    }

    @Test
    public void lentMoneyComesBackThroughRepayments() throws Exception {
        BorrowingRepayentActivity home = open(BorrowingRepayentActivity.class, new Intent());
        ((ViewGroup) home.findViewById(R.id.tool_bar)).getChildAt(1).performClick();
        home.findViewById(R.id.right_bn).performClick();
        LoanedAddActivity add = open(LoanedAddActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.funds_account)).getAdapter() != null));
        ((EditText) add.findViewById(R.id.loaneder)).setText("赵六");
        ((EditText) add.findViewById(R.id.loaned_money)).setText("80");
        ((EditText) add.findViewById(R.id.remarks)).setText("周转");
        add.findViewById(R.id.submit_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));
        // Lending 80 takes it from the account: 500 - 80 = 420.
        assertEquals(420, balance(accountId), 0.001);

        ListView list = home.findViewById(R.id.loaned_list);
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        View row = rows(list).getView(0, null, list);
        assertEquals("赵六", text(row, R.id.loaneder));
        assertEquals("档口现金", text(row, R.id.account));
        row.findViewById(R.id.repayment_bn).performClick();
        LoanedRepaymentActivity repay = open(LoanedRepaymentActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(AppServer.await(() -> ((Spinner) repay.findViewById(R.id.payment_account)).getAdapter() != null));
        ((EditText) repay.findViewById(R.id.payment_money)).setText("90");
        repay.findViewById(R.id.confirm_bn).performClick();
        // A repayment of 90 on a loan of 80 is refused with a toast.
        assertEquals(app.getString(R.string.lend_repayment_errs), toast());
        ((EditText) repay.findViewById(R.id.payment_money)).setText("80");
        repay.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(repay::isFinishing));

        // Repaying the full 80 leaves 0 owed and brings the account back to 500.
        assertTrue(AppServer.await(() -> text(rows(list).getView(0, null, list), R.id.non_repayment_money).equals("0")));
        assertEquals(500, balance(accountId), 0.001);
    }

    @Test
    public void aDebtWithCentsCanBeRepaidInFull() throws Exception {
        // borrowMoneyAdd replies with the new borrow under data; its id is read as a string for
        // the repayment form.
        String borrowId = call("receivables/borrowMoneyAdd", null, "borrowName", "王五", "accountId", "" + accountId,
                "money", "100", "time", now(), "remarks", "").getAsJsonObject().get("id").getAsString();
        // A repayment with cents: 100 - 30.6 leaves 69.4 owed.
        call("receivables/borrowRepaymentAdd", null, "borrowId", borrowId, "accountId", "" + accountId,
                "money", "30.6", "time", now());
        BorrowingRepayentActivity home = open(BorrowingRepayentActivity.class, new Intent());
        ListView list = home.findViewById(R.id.borrow_list);
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        // Both the list row and the repayment screen must show the remainder as exactly 69.4.
        assertEquals("69.4", text(rows(list).getView(0, null, list), R.id.non_repayment_money));
        rows(list).getView(0, null, list).findViewById(R.id.repayment_bn).performClick();

        BorrowRepaymentActivity repay = open(BorrowRepaymentActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("69.4元", text(repay.getWindow().getDecorView(), R.id.debt_money));
        assertTrue(AppServer.await(() -> ((Spinner) repay.findViewById(R.id.payment_account)).getAdapter() != null));
        ((EditText) repay.findViewById(R.id.payment_money)).setText("69.4");
        repay.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(repay::isFinishing));
        assertTrue(AppServer.await(() -> text(rows(list).getView(0, null, list), R.id.non_repayment_money).equals("0")));
    }

    @Test
    public void aLoneDotIsNoRepayment() throws Exception {
        call("receivables/borrowMoneyAdd", null, "borrowName", "王五", "accountId", "" + accountId,
                "money", "100", "time", now(), "remarks", "");
        BorrowingRepayentActivity home = open(BorrowingRepayentActivity.class, new Intent());
        ListView list = home.findViewById(R.id.borrow_list);
        assertTrue(AppServer.await(() -> rows(list) != null && rows(list).getCount() == 1));
        rows(list).getView(0, null, list).findViewById(R.id.repayment_bn).performClick();
        BorrowRepaymentActivity repay = open(BorrowRepaymentActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(AppServer.await(() -> ((Spinner) repay.findViewById(R.id.payment_account)).getAdapter() != null));
        ((EditText) repay.findViewById(R.id.payment_money)).setText(".");
        assertEquals("100元", text(repay.getWindow().getDecorView(), R.id.non_payment_money));
        repay.findViewById(R.id.confirm_bn).performClick();
        assertEquals(app.getString(R.string.lend_repayment_err), toast());
        assertFalse(repay.isFinishing());
        assertEquals(600, balance(accountId), 0.001);
    }

    @Test
    public void aLoanNeedsAName() throws Exception {
        LoanedAddActivity add = open(LoanedAddActivity.class, new Intent());
        assertTrue(AppServer.await(() -> ((Spinner) add.findViewById(R.id.funds_account)).getAdapter() != null));
        ((EditText) add.findViewById(R.id.loaned_money)).setText("80");
        // A loan with an amount but no name is refused on the screen, no loading view is added,
        // and the balance stays at 500.
        add.findViewById(R.id.submit_bn).performClick();
        assertEquals(app.getString(R.string.borrow_name_err), toast());
        assertNull("nothing was sent", add.findViewById(R.id.loadingImageView));
        assertFalse(add.isFinishing());
        assertEquals(500, balance(accountId), 0.001);
    }

    // ---- helpers ----

    private static String now() {
        // Current time in the pattern the server calls use, so seeded records fall on today.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /**
     * Scans the server's account list for this id; if the id is absent, the test fails rather than
     * getting 0.
     */
    private double balance(long id) throws Exception {
        for (JsonElement e : call("userInfo/findCapitalAccount", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject().get("money").getAsDouble();
            }
        }
        throw new AssertionError("no account " + id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Unwraps HeaderViewListAdapter so counts and getView positions cover data rows only; it is
     * null until the screen sets an adapter.
     */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * setup() brings the activity to resumed and visible, so its views can be clicked at once.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fails with a NullPointerException if no toast was shown, that is, if the screen did not
     * reject the input.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Posts to the market server with the logged-in token: a JSON body, or else the form kv; returns data. */
    private JsonElement call(String path, String json, String... kv) throws Exception {
        // path is relative to UrlUtil.BASE_URL; any code other than 200 fails the test, with the
        // reply as the message, and only data is returned.
        JsonObject reply = AppServer.call(UrlUtil.BASE_URL + path, json, kv);
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        return reply.get("data");
    }
}
