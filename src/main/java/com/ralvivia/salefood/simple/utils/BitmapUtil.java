/*
 * Writes a Bitmap to a PNG file and builds QR images by passing the work to QrcodeUtils.
 */
package com.ralvivia.salefood.simple.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：缓存图片存盘，打印用的二维码图片
 */
public class BitmapUtil {

    /**
     * 把图片存成 PNG 文件；图片为空或写入失败时不存。
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        // A null bitmap returns before any file is created.
        if (bitmap == null) {
            return;
        }
        // Try-with-resources closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The failure is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public static Bitmap createQRImage(String content, int width, int height) {
        return QrcodeUtils.createQRImage(content, width, height);
    }
}
