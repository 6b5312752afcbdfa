/*
 * Logs in through the login screen with a freshly registered phone and checks where the app goes
 * and what it keeps. typeIn builds a new login screen, types both fields and taps login without
 * waiting for the reply.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.activity.LoginActivity;
import com.ralvivia.salefood.simple.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in on the login screen with the phone and password a stall registered with. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Returns right after the tap; callers wait for the result themselves.
     */
    private LoginActivity typeIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_bn).performClick();
        return login;
    }

    @Test
    public void theRightPasswordOpensHomeAndKeepsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // register returns the new phone; the tests log in with it, using 123456 as the right
        // password and 654321 as a wrong one.
        String phone = AppServer.register();
        LoginActivity login = typeIn(phone, "123456");
        assertTrue(AppServer.await(login::isFinishing));
        Intent next = shadowOf(app).getNextStartedActivity();
        // A successful login finishes the login screen and starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, UserUtil.getBossUser(app).getPhone());
        // A non-empty token is what later requests need for the session.
        assertTrue(UserUtil.getToken(app).length() > 0);
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = typeIn(AppServer.register(), "654321");
        // The await's result is not asserted; it only gives the login reply time to be handled
        // before the checks below.
        AppServer.await(() -> false == login.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(!login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refused login leaves no token behind.
        assertEquals("", UserUtil.getToken(app));
    }
}
