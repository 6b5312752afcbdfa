/*
 * Reads a QR code from an image. An image Uri in the starting intent is decoded right away in
 * onCreate. Otherwise the pick button opens an image chooser, and the chosen Uri is decoded in
 * onActivityResult. On success the text is returned as extra "codedContent" with RESULT_OK and the
 * activity finishes. On any failure a toast is shown and the page stays open so another image can
 * be tried.
 */
package com.ralvivia.salefood.simple.view.zxing.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.BaseActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫（二维码）。相机是设备，这里是它的替身：没有相机预览，改为识别交给本页的一张图片——
 * 启动 intent 的 data（图片的 file:// 或 content:// Uri），没有时点"选择图片"从相册选一张。
 * 用 zxing core 识别；成功时 setResult(RESULT_OK)，extra "codedContent" 为二维码文本，并关闭本页。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request code that onActivityResult checks to recognise the image-picker result.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.capture_title);
        findViewById(R.id.pick_image_bn).setOnClickListener(this);
        if (getIntent().getData() != null) {
            decode(getIntent().getData());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.pick_image_bn:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                // The picker result comes back through onActivityResult with PICK_IMAGE.
                startActivityForResult(intent, PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri is ignored silently, with no toast.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decode(data.getData());
        }
    }

    private void decode(Uri uri) {
        Bitmap bitmap = null;
        try {
            if ("file".equals(uri.getScheme())) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            } else {
                InputStream in = getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The error toast covers both an unreadable image and an image with no recognisable QR
        // code.
        String codedContent = bitmap == null ? null : decodeQrcode(bitmap);
        if (codedContent == null) {
            showToast(R.string.qrcode_err_promit);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("codedContent", codedContent);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 识别图片中的二维码，没有或认不出时返回 null。
     */
    private static String decodeQrcode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, so a 1000x1000 image needs 1,000,000 ints, about 4 MB.
        int[] pixels = new int[width * height];
        // The stride equals the width, so the rows are packed with no gaps.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        // UTF-8 is the character set used for byte-mode text. TRY_HARDER trades speed for a more
        // thorough search.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
