// Stand-in for android.support.v4.app.ActivityCompat of support library 23+, with the members the
// app calls: checkSelfPermission (from ContextCompat, as in the library) and requestPermissions.
// It takes the place of r7's ActivityCompat, whose members (invalidateOptionsMenu,
// startActivities) the app does not use.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    /**
     * Asks the user for the permissions; the answer goes to the activity's
     * onRequestPermissionsResult. Before API 23 permissions are granted at install, so there is
     * nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below 23 nothing is called back, unlike the library.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
