/*
 * Covers both ways of changing a password and checks each result with a real login. The find test
 * registers a phone, asks for an SMS code from the forgotten-password screen and then logs in on
 * the same login screen with the new password. The change tests log in first, open the password
 * screen from the me screen and then post logins directly, where code 200 means accepted and 202
 * refused.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.salefood.simple.activity.FindPasswordActivity;
import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.activity.LoginActivity;
import com.ralvivia.salefood.simple.activity.MeInfoActivity;
import com.ralvivia.salefood.simple.activity.UpdatePasswordActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** Finding a forgotten password with an SMS code, and changing the password on the me screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the server is started here; tests that need a session call login themselves.
        AppServer.start();
    }

    @Test
    public void aFoundPasswordLogsIn() throws Exception {
        String phone = AppServer.register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.find_password_text).performClick();
        FindPasswordActivity find = open(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        type(find, R.id.phone_num, phone);
        find.findViewById(R.id.get_code).performClick();
        // The code is read from SMSSDK for country code 86 and this phone, after get_code has
        // asked for one.
        type(find, R.id.code_num, SMSSDK.getLastCode("86", phone));
        type(find, R.id.password, "new654");
        type(find, R.id.cofingpassword, "new654");
        find.findViewById(R.id.submit_bn).performClick();
        assertTrue(AppServer.await(find::isFinishing));

        // The login screen stays alive under the find screen and is reused with the new password.
        type(login, R.id.username, phone);
        type(login, R.id.password, "new654");
        login.findViewById(R.id.login_bn).performClick();
        assertTrue(AppServer.await(login::isFinishing));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        String phone = AppServer.login(app);
        UpdatePasswordActivity update = fillUpdate("123456", "abc789");
        update.findViewById(R.id.submit_bn).performClick();
        assertTrue(AppServer.await(update::isFinishing));
        // After the change, the old 123456 is refused with 202 and abc789 is accepted with 200.
        assertEquals(202, AppServer.post(UrlUtil.LOGIN_URL, "phone", phone, "password", "123456").get("code").getAsInt());
        assertEquals(200, AppServer.post(UrlUtil.LOGIN_URL, "phone", phone, "password", "abc789").get("code").getAsInt());
    }

    @Test
    public void aWrongOldPasswordChangesNothing() throws Exception {
        String phone = AppServer.login(app);
        UpdatePasswordActivity update = fillUpdate("999999", "abc789");
        update.findViewById(R.id.submit_bn).performClick();
        String wrong = app.getString(R.string.old_password_err);
        // The old-password check needs a server reply, so the toast is polled for.
        assertTrue(AppServer.await(() -> wrong.equals(toast())));
        assertFalse(update.isFinishing());
        // The failed change left 123456 working.
        assertEquals(200, AppServer.post(UrlUtil.LOGIN_URL, "phone", phone, "password", "123456").get("code").getAsInt());
    }

    // ---- 帮助 ----

    /** Opens the password screen from the me screen and types the old and the new password. */
    private UpdatePasswordActivity fillUpdate(String old, String password) {
        // A new me screen is built on each call, so each test starts from its own screen.
        MeInfoActivity me = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        me.findViewById(R.id.password_layout).performClick();
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, shadowOf(me).getNextStartedActivity());
        type(update, R.id.old_password, old);
        type(update, R.id.password, password);
        // The confirm field gets the same new password, so a mismatch cannot be the reason a
        // change fails.
        type(update, R.id.cofingpassword, password);
        return update;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        // Returns null while no toast exists, so it can be polled before one appears.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
