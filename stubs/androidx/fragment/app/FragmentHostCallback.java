package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * Stands in for androidx.fragment.app.FragmentHostCallback: the activity that hosts
 * fragments. It starts activities for fragments and hands each result back to the fragment that
 * asked, keyed by a request index in the code's upper 16 bits.
 */
public class FragmentHostCallback {
    public final Activity activity;
    private final SparseArray<Fragment> requests = new SparseArray<>();
    private int lastRequest;

    public FragmentHostCallback(Activity activity) {
        this.activity = activity;
    }

    /** Request code -1 wants no result. */
    public void onStartActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (requestCode == -1) {
            activity.startActivity(intent, options);
            return;
        }
        lastRequest = lastRequest % 0x7fff + 1;
        requests.put(lastRequest, fragment);
        // Request codes wider than 16 bits are cut to their low 16 bits here, while AndroidX
        // throws IllegalArgumentException for them.
        activity.startActivityForResult(intent, (lastRequest << 16) + (requestCode & 0xffff), options);
    }

    /** Hands a result to the fragment whose request it answers; false if it was the activity's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >> 16;
        Fragment fragment = requests.get(index);
        if (index == 0 || fragment == null) {
            return false;
        }
        requests.remove(index);
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        return true;
    }
}
