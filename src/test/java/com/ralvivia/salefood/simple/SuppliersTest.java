/*
 * Logs in, opens home and switches to the contacts tab's supplier section. A supplier is added
 * there through SupplierAddActivity, then found by name in the supplier list. Its info screen is
 * then opened to change its phone and start money through input dialogs. The last wait needs the
 * list's adapter to be replaced and the listed supplier to carry the new phone and money, so the
 * list must reload after the edits. Every started screen is built from the intent recorded on
 * home.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.activity.SupplierAddActivity;
import com.ralvivia.salefood.simple.activity.SupplierInfoActivity;
import com.ralvivia.salefood.simple.model.Supplier;
import com.ralvivia.salefood.simple.view.CustomInputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Adding a supplier from the contacts page and editing it on its info screen. */
@RunWith(RobolectricTestRunner.class)
public class SuppliersTest {

    @Test
    public void anAddedSupplierIsListedAndEdited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.view_tab_contacts).performClick();
        View contacts = home.findViewById(R.id.contacts_content);
        // 通讯录的第三段: 供应商
        ((ViewGroup) contacts.findViewById(R.id.tool_bar)).getChildAt(2).performClick();
        // The contacts content lives inside home, so the add screen's start is recorded on home's
        // shadow.
        contacts.findViewById(R.id.right_bn).performClick();
        SupplierAddActivity add = open(SupplierAddActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.remarks_name)).setText("寿光菜行");
        ((EditText) add.findViewById(R.id.phone_num)).setText("13944445555");
        add.findViewById(R.id.confirm_bn).performClick();
        // The add screen finishing means the supplier was saved.
        assertTrue(AppServer.await(add::isFinishing));

        ListView list = (ListView) contacts.findViewById(R.id.supplier_list);
        // The list fills in after loading, so the wait repeats the name lookup until it finds a
        // row.
        assertTrue(AppServer.await(() -> position(list, "寿光菜行") >= 0));
        // The position is looked up again because the adapter may have changed since the wait.
        list.performItemClick(null, position(list, "寿光菜行"), 0);
        SupplierInfoActivity info = open(SupplierInfoActivity.class, shadowOf(home).getNextStartedActivity());
        // The info screen shows the phone typed on the add screen.
        assertEquals("13944445555", text(info, R.id.phone));
        // Kept so the last wait can tell a reloaded list from the one shown now.
        ListAdapter shown = list.getAdapter();

        info.findViewById(R.id.phone_layout).performClick();
        input("13955556666");
        assertTrue(AppServer.await(() -> "13955556666".equals(text(info, R.id.phone))));
        // 期初金额改了, 余额跟着算
        info.findViewById(R.id.start_money_layout).performClick();
        input("-80");
        assertTrue(AppServer.await(() -> "-80".equals(text(info, R.id.start_money))));
        // With no sales or payments, the balance equals the start money, so it is -80 as soon as
        // the start money is.
        assertEquals("-80", text(info, R.id.money));

        assertTrue(AppServer.await(() -> {
            int at = position(list, "寿光菜行");
            // The same adapter or a missing row means the list has not reloaded yet, so the wait
            // goes on.
            if (list.getAdapter() == shown || at < 0) {
                return false;
            }
            Supplier listed = (Supplier) list.getAdapter().getItem(at);
            // The listed supplier must carry both edits: the new phone and -80 as its money.
            return "13955556666".equals(listed.getPhone()) && listed.getMoney() == -80;
        }));
    }

    // ---- 帮助 ----

    /** The list position of the supplier of that name, or -1. */
    private static int position(ListView list, String name) {
        // The adapter is null until the list has one, and the loop then returns -1.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not suppliers are skipped; the first supplier with the name wins.
            if (item instanceof Supplier && name.equals(((Supplier) item).getNickName())) {
                return i;
            }
        }
        return -1;
    }

    /** Types into the input dialog that is showing and confirms. */
    private static void input(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the click opened no input dialog or it is no longer showing.
        assertTrue(dialog instanceof CustomInputDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.view_input_content)).setText(content);
        dialog.findViewById(R.id.view_input_positive).performClick();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
