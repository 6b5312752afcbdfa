/*
 * Logs in, replaces the stored token with one the server does not know, opens CarInfoActivity, and
 * waits for the dialog its request brings up. Confirming that dialog must finish the car screen,
 * clear the stored token to an empty string, and start LoginActivity.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.ralvivia.salefood.simple.activity.CarInfoActivity;
import com.ralvivia.salefood.simple.activity.LoginActivity;
import com.ralvivia.salefood.simple.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A session the server no longer knows: the screen asks to log in again, and the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiredTest {

    @Test
    public void anUnknownTokenLeadsBackToTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        // Overwrites the valid token that login stored; the car screen's request then carries this
        // one.
        UserUtil.setToken(app, "expired");
        CarInfoActivity cars = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        // The dialog appears only after the request is answered, so it is awaited rather than
        // checked at once.
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.view_dialog_positive).performClick();
        assertTrue(cars.isFinishing());
        assertEquals("", UserUtil.getToken(app));
        // The next activity started on the application must be the login screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
