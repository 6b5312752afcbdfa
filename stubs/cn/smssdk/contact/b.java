// Stand-in for the SMS SDK's phone-book reader, cn.smssdk.contact.b: reads the phone numbers of
// the device's contacts.
package cn.smssdk.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class b {

    private static b instance;

    private final Context context;

    private b(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b(context);
        }
        return instance;
    }

    /** Runs granted when the app may read the contacts, otherwise denied. */
    public void a(Runnable granted, Runnable denied) {
        if (mayRead()) {
            granted.run();
        } else {
            denied.run();
        }
    }

    /** The contacts' phone numbers; none when they may not be read. */
    public String[] b() {
        ArrayList<String> phones = new ArrayList<String>();
        if (mayRead()) {
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    phones.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
        return phones.toArray(new String[phones.size()]);
    }

    private boolean mayRead() {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
