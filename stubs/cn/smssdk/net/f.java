// Stand-in for the SMS SDK's network client, cn.smssdk.net.f. It talks to no server: nothing is
// uploaded, and no phone is known to use the app.
package cn.smssdk.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class f {

    private static f instance;

    public static synchronized f a(Context context) {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** Uploads the user's info (zone, phone, key, json, token): there is no server to take it. */
    public void a(String zone, String phone, String key, String paramJson, String token) {
    }

    /** The app users among the phones, as maps with "phone": none without a server. */
    public ArrayList<HashMap<String, Object>> a(String[] phones) {
        return new ArrayList<HashMap<String, Object>>();
    }
}
