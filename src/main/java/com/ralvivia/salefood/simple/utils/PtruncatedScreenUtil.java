/*
 * Thin wrappers for drawing a statistics picture: create a white bitmap, wrap it in a Canvas, draw
 * text, lines and filled rectangles on it, then insert it into the media store. Counting and
 * cutting helpers lay out printed text. Callers create the bitmap first, draw through the canvas
 * in any order and save last. No state is kept between calls.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;

/**
 * 生成统计截图：在 Bitmap 上画文字、线条和底色，保存到相册；以及打印排版用的字符计数和截取。
 */
public class PtruncatedScreenUtil {

    /**
     * 创建白底的 Bitmap（ARGB_8888），宽高为像素。
     */
    public static Bitmap createBitmaps(Context context, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so it is filled white to give the
        // picture a background.
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /**
     * 以 Bitmap 为画布
     */
    public static Canvas bitmapToCanvas(Bitmap bitmap) {
        return new Canvas(bitmap);
    }

    /**
     * 在 (x, y) 处画文字，y 为文字基线。
     */
    public static void editToPicture(Canvas canvas, float x, float y, String text, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    /**
     * 从 (startX, startY) 到 (stopX, stopY) 画线
     */
    public static void editToPictureLine(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * 用画笔颜色填充矩形，作为一段的底色
     */
    public static void backgroundToPicture(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * 保存图片到系统相册，成功返回 true。
     */
    public static boolean save(Context context, Bitmap bitmap) {
        try {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "salefood_" + System.currentTimeMillis(), null);
            // insertImage returns null when the insert fails. The title carries the current time
            // in milliseconds, so successive saves get different names.
            return url != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 行数：count 项每行 perLine 项所需的行数（向上取整），例如 div(5, 3) 为 2，div(0, 3) 为 0。
     */
    public static Integer div(int count, int perLine) {
        // Ceiling division: div(7, 3) is (7 + 2) / 3 = 3. perLine must be above zero.
        return (count + perLine - 1) / perLine;
    }

    /**
     * 三个数中的最大值
     */
    public static int max3(int a, int b, int c) {
        return Math.max(a, Math.max(b, c));
    }

    /**
     * 汉字个数
     */
    public static int getChineseSize(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (isChinese(str.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * 非汉字个数
     */
    public static int getNotChineseSize(String str) {
        if (str == null) {
            return 0;
        }
        return str.length() - getChineseSize(str);
    }

    private static boolean isChinese(char c) {
        // Only this ideograph range counts, so Chinese punctuation such as "，" is counted as
        // non-Chinese. getNotChineseSize("鱼a1") is 3 - 1 = 2.
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /**
     * 截取前 length 个字符，不足时原样返回；null 返回 ""。
     */
    public static String strcut(String str, int length) {
        if (str == null) {
            return "";
        }
        if (str.length() > length) {
            // Cuts by UTF-16 char count, not by display width, so "青菜豆腐" cut to 2 gives "青菜".
            return str.substring(0, length);
        }
        return str;
    }
}
