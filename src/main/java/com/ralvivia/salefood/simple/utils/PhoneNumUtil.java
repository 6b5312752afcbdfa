/*
 * Checks that a string is a mainland mobile number, and holds the SMS code service's app
 * credentials as constants.
 */
package com.ralvivia.salefood.simple.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验，以及短信验证码服务（SMSSDK）的应用凭证。
 */
public class PhoneNumUtil {
    /**
     * 短信服务的 AppKey / AppSecret：凭证不在代码里，留空（替身服务不校验）。
     */
    public static final String APP_KEY = "";
    public static final String APP_SECRET = "";

    /**
     * 中国大陆手机号：11 位数字，以 1 开头，第二位 3-9（验证码按区号 86 发送）。
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 判断手机号码是否合法；null 或空串不合法。
     */
    public static boolean judgePhoneNums(String phoneNums) {
        // matches() requires the whole string to fit, so spaces around a number make it invalid.
        return phoneNums != null && MOBILE.matcher(phoneNums).matches();
    }
}
