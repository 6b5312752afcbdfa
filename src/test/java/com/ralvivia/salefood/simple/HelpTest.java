/*
 * Opens help from the login screen and checks that picking a topic opens the help document at that
 * topic's page.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ralvivia.salefood.simple.activity.HelpItemActivity;
import com.ralvivia.salefood.simple.activity.HelpListActivity;
import com.ralvivia.salefood.simple.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Help, from the login screen's help button: a topic opens the help PDF at its own page. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void aTopicOpensTheHelpAtItsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.help_layout).performClick();
        // The help list is built from the intent the login screen started when its help button was
        // tapped.
        HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // 第三部分的第七个题目在第 9 页
        list.findViewById(R.id.title_three_seven).performClick();
        Robolectric.buildActivity(HelpItemActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // The page toast reads current page over page count: page 9 of 15.
        assertEquals("9 / 15", ShadowToast.getTextOfLatestToast());
    }
}
