// Stand-in for the support library's android.support.v4.app.ActivityCompat (not served here):
// hands permission requests to the framework Activity (API 23+, where the app asks for them).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    /**
     * Asks the user for the permissions; the answer arrives in the activity's
     * onRequestPermissionsResult with this request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23; ActivityCompat instead answers older devices itself.
        activity.requestPermissions(permissions, requestCode);
    }
}
