/*
 * A Robolectric test of the about page. It logs in, opens the me tab on Home, taps the about row
 * and captures the resulting intent instead of following it. The page first has to show version 1
 * and report that the app is up to date. A version 2 record is then added to the market server's
 * store, and the same intent is used to build a new page. That page must show version 2 and, on
 * update, show a progress dialog and queue a download of the server URL plus downUrl. The record
 * is removed in finally so later tests see the original release again.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvivia.salefood.simple.activity.AboutActivity;
import com.ralvivia.salefood.simple.activity.HomeActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import marketserver.Store;

/** 关于我们 (from Home's me page): 检查更新 against the release the market server publishes. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void checkingForUpdatesNamesTheLatestReleaseOrStartsTheNewerOnesDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServer.login(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.view_tab_me).performClick();
        home.findViewById(R.id.about_our_layout).performClick();
        // Robolectric records Home's started intent rather than launching it. The test builds
        // AboutActivity from it twice.
        Intent toAbout = shadowOf(home).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
        // The version text is not checked directly: AppServer.await is given a condition on it and
        // must return true.
        assertTrue(AppServer.await(() -> "最新版本：1（1）".equals(text(about, R.id.new_version))));
        about.findViewById(R.id.update_bn).performClick();
        // The toast text is read from a view with id text inside the toast's own view.
        assertEquals("当前已是最新版本", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        // 服务器发布了第 2 版
        Store db = AppServer.start().store();
        JsonObject newer = new JsonObject();
        newer.addProperty("versionCode", 2);
        newer.addProperty("versionName", 2);
        newer.addProperty("downUrl", "simple2.apk");
        newer.addProperty("remarks", "第 2 版");
        // The new record's id is kept so that finally can delete exactly this record.
        long id = db.add("version", newer).get("id").getAsLong();
        try {
            // A new activity instance is built so the page loads the version list again and sees
            // version 2.
            AboutActivity again = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
            assertTrue(AppServer.await(() -> "最新版本：2（2）".equals(text(again, R.id.new_version))));
            again.findViewById(R.id.update_bn).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // Request 0 is the first download queued on the shadow DownloadManager. Its Uri must
            // be APP_SERVER_URL joined directly to downUrl.
            assertEquals(UrlUtil.APP_SERVER_URL + "simple2.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        } finally {
            // This runs even when an assertion fails, so the added version never outlives the
            // test.
            db.remove("version", id);
        }
    }

    private static String text(AboutActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
