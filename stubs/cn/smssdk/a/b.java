// Stand-in for the SMS SDK's phone-book synchronizer, cn.smssdk.a.b: compares the phone book with
// the last one seen and asks the SDK's network client which new numbers are friends.
package cn.smssdk.a;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.smssdk.net.f;
import cn.smssdk.utils.SMSLog;
import cn.smssdk.utils.SPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class b {

    private final Context context;
    private final a owner;

    public b(Context context, a owner) {
        this.context = context;
        this.owner = owner;
    }

    /**
     * Syncs on a worker thread, then calls back with a message whose what is the given id and
     * arg1 the number of new friends.
     */
    public void a(final int what, final Handler.Callback callback) {
        new Thread() {
            public void run() {
                int count = 0;
                try {
                    SPHelper sp = SPHelper.getInstance(context);
                    String[] phones = cn.smssdk.contact.b.a(context).b();
                    String[] known = sp.getBufferedContactPhones();
                    List<String> knownList = known == null ? new ArrayList<String>() : Arrays.asList(known);
                    ArrayList<String> added = new ArrayList<String>();
                    for (String phone : phones) {
                        if (phone != null && !knownList.contains(phone)) {
                            added.add(phone);
                        }
                    }
                    sp.setBufferedContactPhones(phones);
                    if (added.size() > 0) {
                        ArrayList<HashMap<String, Object>> newFriends = owner.a(f.a(context).a(added.toArray(new String[added.size()])));
                        sp.setBufferedNewFriends(newFriends);
                        sp.setRequestNewFriendsTime();
                        count = newFriends.size();
                    }
                } catch (Throwable t) {
                    SMSLog.getInstance().w(t);
                }
                Message msg = new Message();
                msg.what = what;
                msg.arg1 = count;
                callback.handleMessage(msg);
            }
        }.start();
    }
}
