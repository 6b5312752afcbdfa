/*
 * Stores and reads the print mode and the cloud printer settings in private shared preferences,
 * and measures how wide a text line will print. The print mode has its own preferences file, while
 * the cloud device info and cloud mode share another file under separate keys. getStrOffset counts
 * Chinese characters as full width and all others as half width.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CloudBaseInfo {

    public static String API_KEY = "YOUR_API_KEY";
    public static String MERCHANT_NUMBER = "YOUR_MERCHANT_NUMBER";

    private String receiptDeviceNo = "";
    private String labelDeviceNos = "";

    //存储打印方式
    public static void setPrintMode(Context context, int printMode) {
        SharedPreferences.Editor editor = context.getSharedPreferences("salefoodsimpleprintmode",
                Context.MODE_PRIVATE).edit();
        editor.putInt("printmode", printMode);
        editor.commit();
    }

    //读取打印方式
    public static int getPrintMode(Context context) {
        // Returns 1 when no mode has been saved.
        return context.getSharedPreferences("salefoodsimpleprintmode", Context.MODE_PRIVATE).getInt("printmode", 1);
    }

    //存储云测打印设备信息对象
    public static void setCloudPrintInfo(Context context, String cloudPrintInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences("salefoodsimplecloudprintdevice",
                Context.MODE_PRIVATE).edit();
        editor.putString("cloudprintinfo", cloudPrintInfo);
        editor.commit();
    }

    //读取云测打印设备信息对象
    public static String getCloudPrintInfo(Context context) {
        // Returns an empty string when no cloud device is saved.
        return context.getSharedPreferences("salefoodsimplecloudprintdevice", Context.MODE_PRIVATE).getString("cloudprintinfo", "");
    }

    //存储云测打印模式
    public static void setCloudPrintModel(Context context, int cloudprintmodel) {
        // This uses the same file as setCloudPrintInfo but a different key, and the editor only
        // changes the key it puts, so the saved device info is kept.
        SharedPreferences.Editor editor = context.getSharedPreferences("salefoodsimplecloudprintdevice",
                Context.MODE_PRIVATE).edit();
        editor.putInt("cloudprintmodel", cloudprintmodel);
        editor.commit();
    }

    //读取云测模式
    public static int getCloudPrintModel(Context context) {
        // Returns 0 when no model has been saved.
        return context.getSharedPreferences("salefoodsimplecloudprintdevice", Context.MODE_PRIVATE).getInt("cloudprintmodel", 0);
    }

    // width of a string: Chinese characters count full size, others half size
    public static int getStrOffset(String str, int fontSize) {
        // Each character in U+4E00–U+9FA5 becomes two characters, so the length grows by exactly
        // the number of such characters. str must not be null.
        String s1 = str.replaceAll("[\\u4e00-\\u9fa5]", "aa");
        int width = str.length() - (s1.length() - str.length());
        // Example: "ab中" at size 24 gives s1 "abaa", so there is 1 Chinese character and width is
        // 2. That yields 1*24 + 2*24/2 = 48. Integer division rounds down, so one other character
        // at size 25 counts as 12.
        return (s1.length() - str.length()) * fontSize + width * fontSize / 2;
    }

}
