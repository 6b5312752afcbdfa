/*
 * Changes stall settings and info through the app's input and list dialogs, then checks them in
 * two places: the boss user kept by UserUtil and a fresh login reply from AppServer. setUp logs
 * in, keeps the phone that login used, and opens MeInfoActivity. Each test starts there; the
 * settings screen is reached from it through openSetting. The dialog helpers act on the latest
 * dialog Robolectric recorded, so each is called right after the click that opens it.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.MeInfoActivity;
import com.ralvivia.salefood.simple.activity.SettingActivity;
import com.ralvivia.salefood.simple.model.Market;
import com.ralvivia.salefood.simple.model.MarketRegion;
import com.ralvivia.salefood.simple.model.Region;
import com.ralvivia.salefood.simple.model.StallsUser;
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

import java.util.function.Function;

/** The stall's settings (settle time, print title) and its info on the me screen, as the server then keeps them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private String phone;
    /**
     * Built in setUp; openSetting starts the settings screen from it, and the info test edits it
     * directly.
     */
    private MeInfoActivity me;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Kept for storedStalls, which logs in again with it.
        phone = AppServer.login(app);
        me = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
    }

    @Test
    public void theSettleTimeAndPrintTitleAreSaved() throws Exception {
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.setting_settle_time_layout).performClick();
        input("5");
        // The screen text changes only after the save, so it is awaited.
        assertTrue(AppServer.await(() -> "5".equals(text(setting, R.id.settle_time))));
        setting.findViewById(R.id.print_layout).performClick();
        input("青菜行销售单");
        assertTrue(AppServer.await(() -> "青菜行销售单".equals(text(setting, R.id.print))));

        // The locally kept boss user must carry the new settle time too, not just the screen.
        assertEquals(5, UserUtil.getBossUser(app).getStalls().get(0).getSettleTime());
        JsonObject stalls = storedStalls();
        assertEquals(5, stalls.get("settleTime").getAsInt());
        assertEquals("青菜行销售单", stalls.get("printTitle").getAsString());
    }

    @Test
    public void aSettleTimeOutsideTheDayIsRefused() throws Exception {
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.setting_settle_time_layout).performClick();
        // 24 is refused, while 5 is accepted in the other test.
        input("24");
        // Checked without waiting: the refusal toast is already there when input returns.
        assertEquals(app.getString(R.string.stalls_settle_time_err), toast());
        assertEquals("0", text(setting, R.id.settle_time));
        // The server still holds 0, the value the screen showed before the attempt.
        assertEquals(0, storedStalls().get("settleTime").getAsInt());
    }

    @Test
    public void theStallInfoIsSavedOnTheMeScreen() throws Exception {
        me.findViewById(R.id.name_layout).performClick();
        input("老李档口");
        assertTrue(AppServer.await(() -> "老李档口".equals(text(me, R.id.name))));

        me.findViewById(R.id.market_layout).performClick();
        // Choosing the market opens its region list; each item is cast to its model class to read
        // its name.
        pick(o -> ((Market) o).getName(), "寿光农产品物流园");
        pick(o -> ((MarketRegion) o).getName(), "二区");
        assertTrue(AppServer.await(() -> "寿光农产品物流园二区".equals(text(me, R.id.market))));

        me.findViewById(R.id.address_layout).performClick();
        // Province, city and county are picked in turn, each list following from the one before.
        pick(o -> ((Region) o).getName(), "山东省");
        pick(o -> ((Region) o).getName(), "潍坊市");
        pick(o -> ((Region) o).getName(), "寿光市");
        // The address field joins the three names with nothing between them.
        assertTrue(AppServer.await(() -> "山东省潍坊市寿光市".equals(text(me, R.id.address))));

        me.findViewById(R.id.balance_layout).performClick();
        input("2000");
        assertTrue(AppServer.await(() -> "2000".equals(text(me, R.id.balance))));

        // The locally kept stall must also have the new name and region.
        StallsUser kept = UserUtil.getBossUser(app).getStalls().get(0);
        assertEquals("老李档口", kept.getNickName());
        assertEquals("二区", kept.getRegionName());
        JsonObject stalls = storedStalls();
        assertEquals("老李档口", stalls.get("nickName").getAsString());
        assertEquals("寿光农产品物流园", stalls.get("marketName").getAsString());
        assertEquals("二区", stalls.get("regionName").getAsString());
        assertEquals("山东省潍坊市寿光市", stalls.get("addressName").getAsString());
        // Compared as a double with a small tolerance, since the server may return 2000 as 2000.0.
        assertEquals(2000, stalls.get("startBalanceMoney").getAsDouble(), 0.001);
    }

    // ---- 帮助 ----

    private SettingActivity openSetting() {
        me.findViewById(R.id.setting_layout).performClick();
        // Built from the intent the setting row started on the me screen.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
    }

    /** The stall as the server now keeps it (a fresh login with the phone). */
    private JsonObject storedStalls() {
        // A new login with the setUp phone and password 123456; its first stall is what the server
        // holds now, whatever is stored locally.
        JsonObject login = AppServer.post(UrlUtil.LOGIN_URL, "phone", phone, "password", "123456", "line", "0");
        return login.getAsJsonObject("data").getAsJsonObject("boss").getAsJsonArray("stalls").get(0).getAsJsonObject();
    }

    /** Types into the input dialog that is showing and confirms. */
    private static void input(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the click opened no input dialog or it is no longer showing.
        assertTrue(dialog instanceof CustomInputDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.view_input_content)).setText(content);
        dialog.findViewById(R.id.view_input_positive).performClick();
    }

    /** Waits for a list dialog to show and picks the item of that name. */
    private static void pick(Function<Object, String> nameOf, String name) throws Exception {
        // Waits until the latest dialog is a showing list dialog.
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_list_dialog_list);
        // Items are matched by the name nameOf reads from them; the click is by row position, with
        // a null view and id 0.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(nameOf.apply(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Reached only when no item has the name, so the failure names the missing item.
        throw new AssertionError("no " + name);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        // Null when no toast has been shown; otherwise the text comes from the text view inside
        // the toast's own view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
