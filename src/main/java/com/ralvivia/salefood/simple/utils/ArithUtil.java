package com.ralvivia.salefood.simple.utils;

import java.math.BigDecimal;

/**
 * 精确的加减乘除运算（金额、重量）。
 * Each operand goes through its decimal string form (Double.toString), so 0.1 + 0.2 is computed
 * as 0.3 exactly; the result is rounded half up to the given number of decimal places, e.g.
 * 1.10 + 2.205 at scale 2 gives 3.31 and 41.25 at scale 0 gives 41.
 */
public class ArithUtil {

    /**
     * No instances; every helper is static.
     */
    private ArithUtil() {
    }

    /**
     * 加法 v1 + v2，保留 scale 位小数（四舍五入）
     */
    public static Double add(double v1, double v2, int scale) {
        // Double.toString gives the shortest decimal text, so 0.1 stays 0.1 rather than the long
        // binary value new BigDecimal(0.1) would hold. NaN or infinite input throws
        // NumberFormatException here.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return round(b1.add(b2), scale);
    }

    /**
     * 减法 v1 - v2，保留 scale 位小数（四舍五入）
     */
    public static Double sub(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return round(b1.subtract(b2), scale);
    }

    /**
     * 乘法 v1 × v2，保留 scale 位小数（四舍五入）
     */
    public static Double mul(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return round(b1.multiply(b2), scale);
    }

    /**
     * 除法 v1 ÷ v2，精确到 scale 位小数（四舍五入）。v2 为 0 时抛出 ArithmeticException。
     */
    public static Double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Dividing with a scale avoids the non-terminating-expansion error: 1 ÷ 3 at scale 2 gives
        // 0.33.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static Double round(BigDecimal value, int scale) {
        // A negative scale rounds left of the point: 1234.5 at scale -1 gives 1230.0.
        return value.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 去掉小数点后多余的 0，最后一位是小数点时一并去掉：
     * "30.0" -> "30", "2.50" -> "2.5", "1." -> "1"; text without a dot is returned unchanged.
     */
    public static String subZeroAndDot(String s) {
        // Needs a digit before the dot: ".50" is returned as is; a null string throws.
        if (s.indexOf(".") > 0) {
            // $ anchors the lazy 0+? to the whole trailing run, and zeros before the dot stay:
            // "100.0" becomes "100".
            s = s.replaceAll("0+?$", "");// 去掉多余的0
            s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return s;
    }
}
