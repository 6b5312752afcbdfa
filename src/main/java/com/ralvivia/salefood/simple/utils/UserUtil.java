/*
 * Static helpers over two SharedPreferences files. "user" holds the token, the boss user and
 * version as Gson JSON, and several integer display modes; "settings" holds the orientation value.
 * Every setter writes one key and commits synchronously, and every getter returns a default when
 * the key is absent. SQLiteUtil names its database from the stored boss id, so a boss must be
 * saved before that helper is built. clearData removes only the login-related keys and keeps the
 * mode values.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.ralvivia.salefood.simple.model.BossUser;
import com.ralvivia.salefood.simple.model.SimpleUpdate;

public class UserUtil {

    /**
     * 保存token
     *
     * @param context
     * @param token
     */
    public static void setToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("token", token);
        // commit writes to disk before returning; its boolean result is ignored.
        editor.commit();
    }

    /**
     * 获取token
     *
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no token has been saved.
        String token = sp.getString("token", "");
        return token;
    }

    /**
     * 获取boss
     *
     * @param context
     * @return
     */
    public static BossUser getBossUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String bossJson = sp.getString("boss", "");
        Gson gson = new Gson();
        // An absent or empty entry gives null without calling Gson; malformed JSON makes fromJson
        // throw.
        if (bossJson != null && !bossJson.equals("")) {
            BossUser bossUser = gson.fromJson(bossJson, BossUser.class);
            return bossUser == null ? null : bossUser;
        }
        return null;
    }

    /**
     * 保存boss
     *
     * @param context
     * @param boss
     */
    public static void setBossUser(Context context, BossUser boss) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        Gson gson = new Gson();
        // Gson turns a null boss into the text "null", which getBossUser later parses back to
        // null.
        String bossJsonNows = gson.toJson(boss);
        editor.putString("boss", bossJsonNows);
        editor.commit();
    }

    /**
     * 保存boss
     *
     * @param context
     * @param bossJson
     */
    public static void setBossUserl(Context context, String bossJson) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The string is stored without validation; it is parsed only when getBossUser reads it.
        editor.putString("boss", bossJson);
        editor.commit();
    }



    /**
     * wholesaleWeight, the mode keys and the whole "settings" file survive this call.
     */
    public static void clearData(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove("token");
        editor.remove("boss");
        editor.remove("version");
        editor.commit();
    }

    /**
     * 设置手机横屏
     *
     * @param context
     * @param portLand
     */
    public static void setPortLand(Context context, int portLand) {
        // Kept in the "settings" file, so clearData does not reset it; 0 is returned until a value
        // is saved.
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("portLand", portLand);
        editor.commit();
    }

    /**
     * 获取手机横屏
     */
    public static int getPortLand(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int portLand = sp.getInt("portLand", 0);
        return portLand;
    }


    /**
     * 判断是否是平板
     *
     * @param context
     * @return
     */
    public static boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();

        // getRealSize on API 19 and later includes the system bars, while getSize on older
        // versions leaves them out, so the same screen can give a different ratio.
        if (Build.VERSION.SDK_INT >= 19) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        double x = size.x, y = size.y;

        double screenInches;

        // 长边与短边之比
        if (x >= y) {
            // Holds the long-side to short-side ratio, not a size in inches.
            screenInches = x / y;
        } else {
            screenInches = y / x;
        }
        // Example: 1920x1080 gives about 1.78, so not a pad; 2048x1536 gives about 1.33, so a pad.
        if (screenInches >= 1.75) {
            return false;
        } else {
            return true;
        }
    }

    public static void setWholesaleWeight(Context context, int wholesaleWeight) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("wholesaleWeight", wholesaleWeight);
        editor.commit();
    }

    public static int getWholesaleWeight(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The wholesale and stock mode getters all default to 0 when unset.
        int wholesaleWeight = sp.getInt("wholesaleWeight", 0);
        return wholesaleWeight;
    }

    public static void setWholesaleMode(Context context, int wholesaleMode) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("wholesaleMode", wholesaleMode);
        editor.commit();
    }

    public static int getWholesaleMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int wholesaleMode = sp.getInt("wholesaleMode", 0);
        return wholesaleMode;
    }

    public static void setStockMode(Context context, int stockMode) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("stockMode", stockMode);
        editor.commit();
    }

    public static int getStockMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int stockMode = sp.getInt("stockMode", 0);
        return stockMode;
    }

    /**
     * 设置大于模式
     *
     * @param context
     * @param saleWeightMode
     */
    public static void setSaleWeightMode(Context context, int saleWeightMode) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("saleWeightMode", saleWeightMode);
        editor.commit();
    }

    /**
     * 获取大于模式
     *
     * @param context
     * @return
     */
    public static int getSaleWeightMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Unlike the other modes, this one defaults to 2 when nothing has been saved.
        int stockMode = sp.getInt("saleWeightMode", 2);
        return stockMode;
    }

    /**
     * 设置小于模式
     *
     * @param context
     * @param unitMode
     */
    public static void setUnitMode(Context context, int unitMode) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("unitMode", unitMode);
        editor.commit();
    }

    /**
     * 获取小于模式
     *
     * @param context
     * @return
     */
    public static int getUnitMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int stockMode = sp.getInt("unitMode", 0);
        return stockMode;
    }


    /**
     * 设置菜品盘点的显示模式
     *
     * @param context
     * @param tableWeightMode 0显示计重菜品为重量单位(单位是换算单位),1显示计重菜品为数量单位(单位是换算单位),不论是否是计重菜品均显示数量单位
     */
    public static void setTableWeightMode(Context context, int tableWeightMode) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("tableWeightMode", tableWeightMode);
        editor.commit();
    }

    /**
     * 获取菜品盘点的显示模式
     *
     * @param context
     * @return
     */
    public static int getTableWeightMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int tableWeightMode = sp.getInt("tableWeightMode", 0);
        return tableWeightMode;
    }


    /**
     * 保存版本信息
     *
     * @param context
     * @param updateVersion
     */
    public static void setVersion(Context context, SimpleUpdate updateVersion) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        Gson gson = new Gson();
        // Stored as JSON under "version", which clearData also removes.
        String updateVersionJson = gson.toJson(updateVersion);
        editor.putString("version", updateVersionJson);
        editor.commit();
    }

    /**
     * 获取 版本号
     *
     * @param context
     * @return
     */
    public static SimpleUpdate getVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String bossJson = sp.getString("version", "");
        Gson gson = new Gson();
        // Same rule as getBossUser: absent or empty gives null, otherwise Gson parses the stored
        // JSON.
        if (bossJson != null && !bossJson.equals("")) {
            SimpleUpdate simpleUpdate = gson.fromJson(bossJson, SimpleUpdate.class);
            return simpleUpdate == null ? null : simpleUpdate;
        }
        return null;
    }


}
