/*
 * Changes the logged-in stall's head picture through the me screen, with the photo picker and the
 * crop screen driven by hand. pickFromAlbum taps the head row, answers the album intent with a
 * content Uri whose bytes come from the test, and builds the crop screen that me then starts.
 * After the crop is confirmed, the test checks the saved head URL in three places: the locally
 * kept user, a fresh login reply and the image server. A second test feeds bytes that are not a
 * picture and checks that the crop screen gives up and nothing is saved.
 */
package com.ralvivia.salefood.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.salefood.simple.activity.ClipImageActivity;
import com.ralvivia.salefood.simple.activity.MeInfoActivity;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** A stall changes its head picture on the me screen: picked from the album, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class HeadIconTest {

    private Application app;
    private String phone;
    /**
     * The controller is kept so the same me screen can be paused and resumed after the upload.
     */
    private ActivityController<MeInfoActivity> meController;
    private MeInfoActivity me;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // login returns the phone, which storedHeadUrl later uses for a fresh login.
        phone = AppServer.login(app);
        meController = Robolectric.buildActivity(MeInfoActivity.class).setup();
        me = meController.get();
    }

    @Test
    public void anAlbumPictureBecomesTheHead() throws Exception {
        // A 400×600 red bitmap is sent, and the served head is checked at 300×300, so the crop
        // changes both the shape and the size.
        Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ClipImageActivity clip = pickFromAlbum(png.toByteArray());
        // right_bn on the crop screen confirms the crop and starts the upload.
        clip.findViewById(R.id.right_bn).performClick();
        assertTrue(AppServer.await(clip::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());

        String headUrl = UserUtil.getBossUser(app).getHeadUrl();
        // The URL is relative; the image fetch below prefixes IMG_SERVER_URL to it.
        assertTrue(headUrl, headUrl.startsWith("images/head/"));
        assertEquals(headUrl, storedHeadUrl());
        try (InputStream in = new URL(UrlUtil.IMG_SERVER_URL + headUrl).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(300, served.getWidth());
            assertEquals(300, served.getHeight());
        }
        // 回到"我的信息"，onResume 按新地址重新加载头像
        meController.pause().resume();
        ImageView head = (ImageView) me.findViewById(R.id.head_img);
        // The new head loads in the background, so the ImageView is polled until it holds a
        // bitmap.
        assertTrue(AppServer.await(() -> head.getDrawable() instanceof BitmapDrawable));
        assertEquals(300, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anUnreadablePictureIsRefusedAndNothingUploaded() throws Exception {
        ClipImageActivity clip = pickFromAlbum("not a picture".getBytes("UTF-8"));
        assertEquals(app.getString(R.string.clip_image_err), toast());
        // The crop screen finishes itself as soon as the picture cannot be read; no wait is
        // needed.
        assertTrue(clip.isFinishing());
        // The head URL stays empty both locally and on the server, so no upload got through.
        assertEquals("", UserUtil.getBossUser(app).getHeadUrl());
        assertEquals("", storedHeadUrl());
    }

    // ---- 帮助 ----

    /** The head URL the server now keeps for the boss (a fresh login with the phone). */
    private String storedHeadUrl() {
        return AppServer.post(UrlUtil.LOGIN_URL, "phone", phone, "password", "123456", "line", "0")
                .getAsJsonObject("data").getAsJsonObject("boss").get("headUrl").getAsString();
    }

    /** Taps the head row, picks the album, answers with a content Uri of the bytes; returns the crop screen. */
    private ClipImageActivity pickFromAlbum(byte[] image) {
        me.findViewById(R.id.head_layout).performClick();
        // Item 0 of the choice dialog is the album; the next assertion checks that it sent
        // ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent toAlbum = shadowOf(me).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, toAlbum.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // The shadow content resolver hands out a new stream of these bytes each time the Uri is
        // opened.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        // Delivers the picker's answer to me as if the album had returned that Uri.
        shadowOf(me).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().setData(uri));
        Intent toClip = shadowOf(me).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), toClip.getComponent().getClassName());
        return Robolectric.buildActivity(ClipImageActivity.class, toClip).setup().get();
    }

    private static String toast() {
        // Returns null while no toast exists, so it can be polled before one appears.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
