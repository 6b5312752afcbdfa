/*
 * Drives the register flow under Robolectric against AppServer. Each test opens the login screen,
 * follows its register link, fills the form with a phone and the SMS code, and clicks register.
 * Success is judged by the register screen finishing and a login post for that phone returning
 * code 200 with the stall's name, market and region. A refusal is judged by the toast text, the
 * screen staying open and the login post answering 202. AppServer.start runs before each test.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.LoginActivity;
import com.ralvivia.salefood.simple.activity.RegisterActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** Registering a stall on the register screen the login screen opens, with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Counter behind newPhone. It is static so it keeps rising across the separate instances JUnit
     * makes for each test, instead of restarting at 0.
     */
    private static int phones;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application the screens run in, used here to read string resources for the expected
        // toasts.
        app = RuntimeEnvironment.getApplication();
        AppServer.start();
    }

    @Test
    public void aRegisteredStallLogsIn() throws Exception {
        // A number not handed out before in this class, so the server has no account for it yet.
        String phone = newPhone();
        RegisterActivity register = fill(phone, null);
        register.findViewById(R.id.register_bn).performClick();
        // The register screen finishing is the success signal. The check is handed to
        // AppServer.await and its result asserted, so the test fails if the screen never finishes.
        assertTrue(AppServer.await(register::isFinishing));

        // Same password that fill typed into both password fields; code 200 shows the account now
        // exists on the server.
        JsonObject login = AppServer.post(UrlUtil.LOGIN_URL, "phone", phone, "password", "abc123", "line", "0");
        assertEquals(200, login.get("code").getAsInt());
        // The boss's first stall in the login reply must carry the name typed and the market and
        // region picked in fill.
        JsonObject stalls = login.getAsJsonObject("data").getAsJsonObject("boss").getAsJsonArray("stalls").get(0).getAsJsonObject();
        assertEquals("青菜档", stalls.get("nickName").getAsString());
        assertEquals("江南果菜批发市场", stalls.get("marketName").getAsString());
        assertEquals("A区", stalls.get("regionName").getAsString());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        String phone = newPhone();
        // "x" is appended to the code that was really sent, so the server gets a code that cannot
        // match.
        RegisterActivity register = fill(phone, "x");
        register.findViewById(R.id.register_bn).performClick();
        String refused = app.getString(R.string.verify_fail);
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        // On refusal the screen stays open, so the code can be corrected and resent.
        assertFalse(register.isFinishing());
        // Login with the form's phone and password is answered 202, showing no account was made
        // from this attempt.
        assertEquals(202, AppServer.post(UrlUtil.LOGIN_URL, "phone", phone, "password", "abc123").get("code").getAsInt());
    }

    @Test
    public void aPhoneAlreadyRegisteredIsRefused() throws Exception {
        // The phone is registered beforehand through AppServer, so registering it again through
        // the screen must fail.
        String phone = AppServer.register();
        RegisterActivity register = fill(phone, null);
        register.findViewById(R.id.register_bn).performClick();
        String refused = app.getString(R.string.register_fail);
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        assertFalse(register.isFinishing());
        // The form's password still gets 202 for this phone, so the refused registration did not
        // make it valid.
        assertEquals(202, AppServer.post(UrlUtil.LOGIN_URL, "phone", phone, "password", "abc123").get("code").getAsInt());
    }

    // ---- 帮助 ----

    /**
     * Opens the register screen from the login screen's link and fills it in: phone, the code the
     * SMS was sent with (with the given suffix when not null: a wrong code), password, stall name,
     * and the first market and region from their lists.
     */
    private RegisterActivity fill(String phone, String wrong) throws Exception {
        // setup takes the login screen through create, start and resume so its views exist and can
        // be clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_text).performClick();
        // Built from the intent the link click started, so the register screen gets whatever
        // extras the login screen put in it.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        type(register, R.id.phone_num, phone);
        // Requesting a code lets getLastCode read back the code last sent to country code "86" and
        // this phone.
        register.findViewById(R.id.get_code).performClick();
        String code = SMSSDK.getLastCode("86", phone);
        // With wrong set, the suffix makes the typed code differ from the one sent, e.g. "1234"
        // becomes "1234x".
        type(register, R.id.code_num, wrong == null ? code : code + wrong);
        type(register, R.id.password, "abc123");
        type(register, R.id.cofingpassword, "abc123");
        type(register, R.id.name, "青菜档");

        // The market button opens a list of markets, and picking one opens the region list, hence
        // two picks in a row.
        register.findViewById(R.id.market_bn).performClick();
        pickFirst();
        pickFirst();
        // The field shows market name and region name joined with nothing between them.
        assertEquals("江南果菜批发市场A区", ((TextView) register.findViewById(R.id.market)).getText().toString());
        return register;
    }

    /** Waits for a list dialog to show, picks its first row. */
    private void pickFirst() throws Exception {
        // Remembered so the wait skips the previous dialog. For the second pick, the market dialog
        // can still be the latest while the region list is still coming.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_list_dialog_list)).performItemClick(null, 0, 0);
    }

    private static void type(RegisterActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Zero-padded to four digits: the first call gives "13700000001", the second "13700000002".
     */
    private static String newPhone() {
        return "1370000" + String.format("%04d", ++phones);
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        // Null when no toast has been shown. Otherwise the text is read from the TextView with id
        // text inside the toast's own view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
