/*
 * Builds a square avatar from a picked or captured image and uploads it. onCreate decodes the
 * image at a reduced size, crops it into clipBitmap, and finishes with an error toast if any step
 * yields nothing. The confirm button writes clipBitmap to a cache JPEG for UploadFileTask, and the
 * task callbacks then update the stored boss user or restart login.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.UploadFileTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪头像：图片来自 intent data（相册的 Uri）或 extra "path"（拍照的文件，见 startActivity）。
 * 取居中的正方形缩放为 CLIP_SIZE 见方预览；点"使用"后存为 JPEG 上传到 userInfo/updateHeadIcon，
 * 服务器在 data 中返回新的头像地址，写入本地保存的老板用户；MeInfoActivity 在 onResume 中按它重新加载头像。
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener, UploadFileTask.HttpTaskHandler {

    /**
     * Side length in pixels of the uploaded image, and also the floor that the sampling loop keeps
     * the decoded short side above.
     */
    private static final int CLIP_SIZE = 300;

    /**
     * Null when loading or cropping fails; onCreate then finishes, so the confirm button never
     * sees it null.
     */
    private Bitmap clipBitmap;

    /**
     * The result arrives under requestCode, with RESULT_OK only after the upload succeeds.
     */
    public static void startActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.clip_image_title);
        findViewById(R.id.right_bn).setOnClickListener(this);
        // Any exception from opening or decoding falls through to the null check below instead of
        // crashing.
        try {
            clipBitmap = clip(loadBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (clipBitmap == null) {
            showToast(R.string.clip_image_err);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(clipBitmap);
    }

    // 先只读尺寸，按短边取 2 的幂缩小后再解码，避免大照片占满内存
    private Bitmap loadBitmap() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass returns no bitmap and only fills outWidth and
        // outHeight.
        decode(options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // For a short side of 2000, the sample size goes 1, 2, 4 and stops because 2000/8 = 250 <
        // 300, so the decode has a short side of 500. If the bounds could not be read, they are -1
        // and the loop does not run.
        while (shortSide / (options.inSampleSize * 2) >= CLIP_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(options);
    }

    /**
     * Called twice per load. For a Uri it opens a fresh stream each time, because the bounds pass
     * consumes the first one.
     */
    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        InputStream in = getContentResolver().openInputStream(getIntent().getData());
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    // 居中的正方形，缩放为 CLIP_SIZE 见方
    private static Bitmap clip(Bitmap source) {
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // The offsets center the square; for 400×300 the side is 300 and the crop starts at x 50,
        // y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, CLIP_SIZE, CLIP_SIZE, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.right_bn:
                // A fixed cache file name, overwritten on each confirm.
                File file = new File(getCacheDir(), "clip_head.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    clipBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(R.string.clip_image_err);
                    return;
                }
                UploadFileTask task = new UploadFileTask(this, file);
                task.setTaskHandler(this);
                task.setClientToken(UserUtil.getToken(this));
                task.setClientRole(UploadFileTask.ROLE_SIMPLE);
                task.execute(UrlUtil.UPDATE_HEAD_ICON_URL);
                break;
        }
    }

    @Override
    public void taskStart(int requestTag) {
        showLoadingDialog(R.string.submit_loading);
    }

    @Override
    public void taskSuccessful(String response, int requestTag) {
        hideLoadingDialog();
        JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
        int code = obj.get("code").getAsInt();
        if (code == 200) {
            // data 为新的头像地址；BossUser 没有 setter，改本地保存的 JSON
            JsonObject boss = new Gson().toJsonTree(UserUtil.getBossUser(this)).getAsJsonObject();
            boss.addProperty("headUrl", obj.get("data").getAsString());
            UserUtil.setBossUserl(this, boss.toString());
            showOkToast(R.string.submit_success);
            // The success path alone sets a result; other codes besides 201 neither toast nor
            // finish.
            setResult(RESULT_OK);
            finish();
        } else if (code == 201) {
            restartLogin();
        }
    }

    @Override
    public void taskFailed(int requestTag) {
        hideLoadingDialog();
        showToast(R.string.net_err);
    }
}
