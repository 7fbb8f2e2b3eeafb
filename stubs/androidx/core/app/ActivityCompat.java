package androidx.core.app;

import android.app.Activity;

/** Stands in for androidx.core.app.ActivityCompat: runtime permission requests. */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike ActivityCompat, this has no fallback below API 23 and calls Activity directly.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
