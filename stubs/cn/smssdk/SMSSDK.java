// Stand-in for the SMS SDK's cn.smssdk.SMSSDK (SMS verification codes). It sends no SMS: a
// requested code is made here, kept for its phone, and reported to the registered handlers.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    // "国家代码 手机号" -> 验证码
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    /** Nothing to set up: there is no SMS service behind the stand-in, so any key is taken. */
    public static void initSDK(Context context, String appkey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Makes a 4-digit code for the phone (replacing an earlier one) and reports
     * EVENT_GET_VERIFICATION_CODE / RESULT_COMPLETE on the calling thread; data is Boolean.FALSE
     * (the code was not verified without the user).
     */
    public static void getVerificationCode(String country, String phone) {
        synchronized (SMSSDK.class) {
            codes.put(country + " " + phone, String.format(Locale.US, "%04d", random.nextInt(10000)));
        }
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /** What the SMS would have said: the code last made for the phone, or null (the market server stand-in checks it). */
    public static synchronized String getLastCode(String country, String phone) {
        return codes.get(country + " " + phone);
    }

    private static void report(int event, int result, Object data) {
        List<EventHandler> copy;
        synchronized (SMSSDK.class) {
            copy = new ArrayList<EventHandler>(handlers);
        }
        for (EventHandler handler : copy) {
            handler.afterEvent(event, result, data);
        }
    }
}
