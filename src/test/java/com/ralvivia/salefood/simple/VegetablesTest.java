/*
 * Exercises vegetable types and stall vegetables, each screen built from the intent the previous
 * one started from home. addTypes adds types through the types screen's add button and input
 * dialog, and waits for each to show in its list. The vegetable test then uses those types on the
 * add and update screens, picking the type and owner from list dialogs. position finds an item by
 * class and name in a list's adapter; the waits, the picks and the final checks all use it.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.activity.StallsVegetablesActivity;
import com.ralvivia.salefood.simple.activity.StallsVegetablesAddActivity;
import com.ralvivia.salefood.simple.activity.UpdateStallsVegetableActivity;
import com.ralvivia.salefood.simple.activity.VegetablesClassesActivity;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Function;

/** Vegetable types on their own screen, and the stall's vegetables added and edited with a type and an owner. */
@RunWith(RobolectricTestRunner.class)
public class VegetablesTest {

    private Application app;
    /**
     * Built in setUp after login; both tests start their screens from it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void aTypeIsAddedAndRenamed() throws Exception {
        VegetablesClassesActivity classes = addTypes("叶菜");
        ListView list = (ListView) classes.findViewById(R.id.vegetables_classes_list);
        // populateItems makes the list create its row views, so getChildAt can reach a row's edit
        // button. The adapter position is used as the child index.
        shadowOf(list).populateItems();
        list.getChildAt(position(list, VegetablesType.class, VegetablesType::getName, "叶菜")).findViewById(R.id.edit).performClick();
        // The edit button opens an input dialog; the new name replaces the old one.
        input("绿叶菜");
        assertTrue(AppServer.await(() -> position(list, VegetablesType.class, VegetablesType::getName, "绿叶菜") >= 0));
        // The old name is gone, so the type was renamed rather than a second one added.
        assertEquals(-1, position(list, VegetablesType.class, VegetablesType::getName, "叶菜"));
    }

    @Test
    public void aVegetableIsAddedThenEdited() throws Exception {
        // Two types, so the update can move the vegetable from the first to the second.
        addTypes("叶菜", "根茎");
        home.findViewById(R.id.stalls_vegetables_layout).performClick();
        StallsVegetablesActivity vegetables = open(StallsVegetablesActivity.class, shadowOf(home).getNextStartedActivity());
        vegetables.findViewById(R.id.right_bn).performClick();
        StallsVegetablesAddActivity add = open(StallsVegetablesAddActivity.class, shadowOf(vegetables).getNextStartedActivity());
        type(add, R.id.vegetable_name, "白菜");
        type(add, R.id.vegetable_unit, "件");
        type(add, R.id.standard_weight, "20");
        add.findViewById(R.id.vegetable_classes_layout).performClick();
        pick(VegetablesType.class, VegetablesType::getName, "叶菜");
        add.findViewById(R.id.owner_bn).performClick();
        // No owner is added in this test, so the owner list must already hold one with this name.
        pick(StallsOwner.class, StallsOwner::getNickName, "自营");
        add.findViewById(R.id.confirm_bn).performClick();
        // The add screen finishing means the vegetable was saved.
        assertTrue(AppServer.await(add::isFinishing));

        ListView list = (ListView) vegetables.findViewById(R.id.stalls_vegetables_list);
        assertTrue(AppServer.await(() -> position(list, Vegetables.class, Vegetables::getName, "白菜") >= 0));
        // The item is read back from the adapter so its type, owner and weight can be checked as
        // loaded.
        Vegetables added = (Vegetables) list.getAdapter().getItem(position(list, Vegetables.class, Vegetables::getName, "白菜"));
        assertEquals("叶菜", added.getVegetablesTypeName());
        assertEquals("自营", added.getStallsOwnerName());
        assertEquals(20, added.getStandardWeight(), 0.001);

        // 改标准重量和分类
        list.performItemClick(null, position(list, Vegetables.class, Vegetables::getName, "白菜"), 0);
        UpdateStallsVegetableActivity update = open(UpdateStallsVegetableActivity.class, shadowOf(vegetables).getNextStartedActivity());
        // The update screen opens showing the vegetable's current type.
        assertEquals("叶菜", ((TextView) update.findViewById(R.id.vegetable_classes)).getText().toString());
        type(update, R.id.standard_weight, "25");
        update.findViewById(R.id.vegetable_classes_layout).performClick();
        pick(VegetablesType.class, VegetablesType::getName, "根茎");
        // Kept before confirming, so the wait after it can spot the reload.
        ListAdapter shown = list.getAdapter();
        update.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(update::isFinishing));
        // 列表重新加载 (编辑页拿到的是列表里的同一个对象, 所以等新的适配器)
        assertTrue(AppServer.await(() -> list.getAdapter() != shown));
        // The position is looked up again in the new adapter, whose order may differ.
        Vegetables edited = (Vegetables) list.getAdapter().getItem(position(list, Vegetables.class, Vegetables::getName, "白菜"));
        assertEquals(25, edited.getStandardWeight(), 0.001);
        assertEquals("根茎", edited.getVegetablesTypeName());
        // The owner was not touched on the update screen and must stay as added.
        assertEquals("自营", edited.getStallsOwnerName());
    }

    // ---- 帮助 ----

    /** Opens the types screen from home and adds the types with its add button. */
    private VegetablesClassesActivity addTypes(String... names) throws Exception {
        home.findViewById(R.id.stalls_vegetables_classes_layout).performClick();
        VegetablesClassesActivity classes = open(VegetablesClassesActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = (ListView) classes.findViewById(R.id.vegetables_classes_list);
        for (String name : names) {
            classes.findViewById(R.id.right_bn).performClick();
            input(name);
            // Each type must show in the list before the next click, so only one add is in
            // progress at a time.
            assertTrue(AppServer.await(() -> position(list, VegetablesType.class, VegetablesType::getName, name) >= 0));
        }
        return classes;
    }

    /** The list position of the item of type T with that name, or -1. */
    private static <T> int position(ListView list, Class<T> type, Function<T, String> nameOf, String name) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter, before the list has one, gives -1.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // isInstance skips rows of other types; cast hands nameOf a typed item.
            if (type.isInstance(item) && name.equals(nameOf.apply(type.cast(item)))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a list dialog to show and picks the named item. */
    private static <T> void pick(Class<T> type, Function<T, String> nameOf, String name) throws Exception {
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomListDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_list_dialog_list);
        int at = position(list, type, nameOf, name);
        // The message names the item when the list does not hold it.
        assertTrue("no " + name, at >= 0);
        list.performItemClick(null, at, 0);
    }

    /** Types into the input dialog that is showing and confirms. */
    private static void input(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the click opened no input dialog or it is no longer showing.
        assertTrue(dialog instanceof CustomInputDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.view_input_content)).setText(content);
        dialog.findViewById(R.id.view_input_positive).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
