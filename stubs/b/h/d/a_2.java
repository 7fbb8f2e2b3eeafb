package b.h.d;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Stands in for androidx.core.app.ActivityCompat (obfuscated b.h.d.a): a(..) requests permissions. */
public class a_2 {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
