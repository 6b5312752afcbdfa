/*
 * Adds stall owners from the owners section of the contacts page and edits one on its info screen.
 * setUp opens home, switches to the contacts tab and picks the owners segment, so every right_bn
 * tap on contacts opens the owner add screen. The edit test changes the name and the start money
 * through input dialogs and waits for both the info screen and the contacts list to show the new
 * values. A second owner with a phone already in use is refused with a toast naming that phone.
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
import android.widget.TextView;

import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.activity.OwnerAddActivity;
import com.ralvivia.salefood.simple.activity.OwnerInfoActivity;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.view.CustomInputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a stall owner from the contacts page and editing it on its info screen. */
@RunWith(RobolectricTestRunner.class)
public class OwnersTest {

    private Application app;
    private HomeActivity home;
    /**
     * The contacts page inside home; the owner list and the add button are looked up under it.
     */
    private View contacts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab must be shown before contacts_content and its tool bar can be used.
        home.findViewById(R.id.view_tab_contacts).performClick();
        contacts = home.findViewById(R.id.contacts_content);
        // 通讯录的第二段: 货主
        ((ViewGroup) contacts.findViewById(R.id.tool_bar)).getChildAt(1).performClick();
    }

    @Test
    public void anAddedOwnerIsListedAndEdited() throws Exception {
        OwnerAddActivity add = fillAdd("王货主", "13922223333");
        add.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));

        ListView list = (ListView) contacts.findViewById(R.id.owner_list);
        // The list reloads after the add, so the test waits for the name to appear before
        // clicking.
        assertTrue(AppServer.await(() -> position(list, "王货主") >= 0));
        // A null view is passed; only the position matters to the item click listener.
        list.performItemClick(null, position(list, "王货主"), 0);
        // Contacts is a view inside home, so the info screen intent is taken from home.
        OwnerInfoActivity info = open(OwnerInfoActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("13922223333", text(info, R.id.owner_phone));
        // The current adapter is kept so the last wait can require a new one, which shows that the
        // list really reloaded.
        ListAdapter shown = list.getAdapter();

        info.findViewById(R.id.owner_head_layout).performClick();
        // Tapping the head row opens the name input dialog.
        input("老王");
        assertTrue(AppServer.await(() -> "老王".equals(text(info, R.id.owner_name))));
        // 期初金额改了, 余额跟着算
        info.findViewById(R.id.owner_start_money_layout).performClick();
        input("150");
        assertTrue(AppServer.await(() -> "150".equals(text(info, R.id.owner_start_money))));
        // A new owner's balance shows the same 150 as the start money.
        assertEquals("150", text(info, R.id.owner_money));

        // 通讯录里的货主也重新加载
        assertTrue(AppServer.await(() -> {
            int at = position(list, "老王");
            // Besides the new name, the reloaded item must carry the 150, so a list that only
            // changed its name would not pass.
            return list.getAdapter() != shown && at >= 0 && ((StallsOwner) list.getAdapter().getItem(at)).getMoney() == 150;
        }));
    }

    @Test
    public void aPhoneAnotherOwnerHasIsRefusedWithThePhone() throws Exception {
        OwnerAddActivity first = fillAdd("甲", "13933334444");
        first.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(first::isFinishing));

        OwnerAddActivity second = fillAdd("乙", "13933334444");
        second.findViewById(R.id.confirm_bn).performClick();
        // The refusal text has the duplicate phone formatted into owner_phone_exist_promt.
        String refused = app.getString(R.string.owner_phone_exist_promt, "13933334444");
        assertTrue(AppServer.await(() -> refused.equals(toast())));
        // The refused add screen stays open so the entry can be corrected.
        assertFalse(second.isFinishing());
    }

    // ---- 帮助 ----

    /** Opens the add screen with the contacts page's add button (owners chosen) and fills it in. */
    private OwnerAddActivity fillAdd(String name, String phone) {
        // Works only after setUp has chosen the owners segment; otherwise right_bn could open a
        // different add screen.
        contacts.findViewById(R.id.right_bn).performClick();
        OwnerAddActivity add = open(OwnerAddActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.remarks_name)).setText(name);
        ((EditText) add.findViewById(R.id.phone_num)).setText(phone);
        return add;
    }

    /** The list position of the owner of that name, or -1. */
    private static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yet counts as no match.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not StallsOwner are skipped; matching is on the nick name.
            if (item instanceof StallsOwner && name.equals(((StallsOwner) item).getNickName())) {
                return i;
            }
        }
        return -1;
    }

    /** Types into the input dialog that is showing and confirms. */
    private static void input(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is some other kind or already closed, so input never types
        // into a stale dialog.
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

    /** The text of the last toast (the app's toasts carry it in their own view). */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
