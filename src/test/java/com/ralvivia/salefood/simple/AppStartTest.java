/*
 * Runs the app's real start path under Robolectric: the application class, then the launcher
 * activity read from the manifest, then a wait for the splash to hand over to the login screen.
 * The login screen's visible texts are printed and its decor view is drawn to a PNG. A second test
 * checks the reverse case: closing the splash before its countdown ends starts no screen.
 * AppServer.start runs before each test.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.salefood.simple.activity.LoginActivity;
import com.ralvivia.salefood.simple.activity.LogoActivity;
import com.ralvivia.salefood.simple.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as its launcher does it: MyApplication, then the launcher activity of the
 * manifest, whose splash counts down and opens the login screen. Prints the screen showing and
 * its texts, and saves a picture of it as target/start-screen.png. README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void server() throws Exception {
        AppServer.start();
    }

    @Test
    public void splashCountsDownToTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, app.getClass());
        // The launcher is read from the packaged manifest, so the test follows whichever activity
        // the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();

        Intent next = null;
        // Polls for at most 10 seconds of wall time. Each pass sleeps 100 ms, runs the main
        // looper's pending tasks so the countdown can advance, then takes the next started
        // activity. If none appears, next stays null and the assert below fails with its message.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the login screen is built from it to get
        // a real view tree.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View root = login.getWindow().getDecorView();

        System.out.println("Screen showing: " + login.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File png = new File("target/start-screen.png");
        save(root, png);
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    @Test
    public void leavingTheSplashEarlyOpensNoScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class).setup();
        // Back is pressed and the activity is taken through pause, stop and destroy first, so any
        // pending countdown must have been cancelled for the final assert to hold.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is skipped with its whole subtree, so only what the
        // user can see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so input boxes report their prompt.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void save(View root, File png) throws Exception {
        // The size comes from the laid-out decor view; the class's native graphics mode is what
        // lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
