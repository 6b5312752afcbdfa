package com.ralvivia.salefood.simple.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The print screens choose the printer from the stored print mode and cloud settings. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {

    @Test
    public void printModeDefaultsToOneAndKeepsWhatWasChosen() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, CloudBaseInfo.getPrintMode(context));
        CloudBaseInfo.setPrintMode(context, 2);
        assertEquals(2, CloudBaseInfo.getPrintMode(context));
        // The cloud model shares a file with the device info but not a key.
        CloudBaseInfo.setCloudPrintInfo(context, "{\"sn\":\"1\"}");
        assertEquals(0, CloudBaseInfo.getCloudPrintModel(context));
    }
}
