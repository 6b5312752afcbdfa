/*
 * Walks a car through add, edit and delete on the cars screen opened from home, in one test, using
 * Robolectric. After each step it waits for the list to reload and looks the car up again by
 * driver name. Looking it up afresh matters because the car's position in the list can change.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvivia.salefood.simple.activity.CarAddActivity;
import com.ralvivia.salefood.simple.activity.CarEditActivity;
import com.ralvivia.salefood.simple.activity.CarInfoActivity;
import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.model.Car;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stall's cars: added, edited and removed from the cars screen. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    @Test
    public void aCarIsAddedEditedAndRemoved() throws Exception {
        // Logs in first, so the screens built afterwards act with the session's token.
        AppServer.login(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.stall_cars_info_layout).performClick();
        CarInfoActivity cars = open(CarInfoActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = (ListView) cars.findViewById(R.id.list);

        cars.findViewById(R.id.right_bn).performClick();
        // The right button starts the add screen with a plain startActivity; the intent is read
        // from the cars screen's shadow.
        CarAddActivity add = open(CarAddActivity.class, shadowOf(cars).getNextStartedActivity());
        type(add, R.id.driver_name, "张师傅");
        type(add, R.id.car_number, "鲁G12345");
        add.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(add::isFinishing));
        // The save is asynchronous; the car is found once the reloaded list holds an entry with
        // the typed driver name.
        assertTrue(AppServer.await(() -> position(list, "张师傅") >= 0));
        assertEquals("鲁G12345", ((Car) list.getAdapter().getItem(position(list, "张师傅"))).getCarNumber());

        // 改车牌
        list.performItemClick(null, position(list, "张师傅"), 0);
        CarEditActivity edit = open(CarEditActivity.class, shadowOf(cars).getNextStartedActivity());
        // Captured after the edit screen is built, so the identity check later waits for the
        // reload that follows the save.
        ListAdapter shown = list.getAdapter();
        assertEquals("鲁G12345", ((EditText) edit.findViewById(R.id.car_number)).getText().toString());
        type(edit, R.id.car_number, "鲁G54321");
        edit.findViewById(R.id.confirm_bn).performClick();
        assertTrue(AppServer.await(edit::isFinishing));
        // 列表重新加载 (编辑页拿到的是列表里的同一个对象, 所以等新的适配器)
        assertTrue(AppServer.await(() -> list.getAdapter() != shown));
        // Looks the car up by driver again, because only the car number changed and the driver
        // name still identifies it.
        assertEquals("鲁G54321", ((Car) list.getAdapter().getItem(position(list, "张师傅"))).getCarNumber());

        // 删除
        list.performItemClick(null, position(list, "张师傅"), 0);
        // A second tap on the same row opens a fresh edit screen; its right button deletes the car
        // and finishes the screen.
        CarEditActivity remove = open(CarEditActivity.class, shadowOf(cars).getNextStartedActivity());
        remove.findViewById(R.id.right_bn).performClick();
        assertTrue(AppServer.await(remove::isFinishing));
        // The deletion is complete once no entry with that driver name is left in the reloaded
        // list.
        assertTrue(AppServer.await(() -> position(list, "张师傅") < 0));
    }

    /** The list position of the car of that driver, or -1. */
    private static int position(ListView list, String driver) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter before the first load counts as not found, so await keeps checking.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Car && driver.equals(((Car) item).getDriverName())) {
                return i;
            }
        }
        return -1;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes each screen through create, start and resume, so its views and first
        // requests are in place on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
