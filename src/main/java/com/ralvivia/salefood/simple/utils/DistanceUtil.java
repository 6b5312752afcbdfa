/*
 * Converts dp to pixels with the screen density and reports the screen size in pixels, each time
 * read from the context's current display metrics.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * 尺寸换算：dp 转 px，屏幕宽高。
 */
public class DistanceUtil {

    /**
     * 根据手机的分辨率从 dp 转成 px（四舍五入），例如密度 3.0 时 25dp 为 75px。
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds before the cast truncates, e.g. density 2.75 and 10dp give 27.5 +
        // 0.5 = 28.0, so 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕尺寸（像素），键 "width" 和 "height"。
     */
    public static Map<String, Integer> getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A new map on each call; callers look up the keys "width" and "height".
        Map<String, Integer> size = new HashMap<String, Integer>();
        size.put("width", dm.widthPixels);
        size.put("height", dm.heightPixels);
        return size;
    }
}
