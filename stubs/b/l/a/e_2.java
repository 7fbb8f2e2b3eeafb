package b.l.a;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the androidx FragmentActivity (obfuscated b.l.a.e), made a helper that the activity
 * base b.b.k.j holds: it keeps the activity's host and its fragment manager.
 */
public class e_2 {
    public final Activity activity;
    public final a_2 host;
    public final FragmentManager fragments;

    public e_2(Activity activity) {
        this.activity = activity;
        this.host = new a_2(this);
        this.fragments = new FragmentManager(host, null);
    }

    /** supportInvalidateOptionsMenu. */
    public void A() {
        activity.invalidateOptionsMenu();
    }

    /**
     * Stand-in for FragmentActivity.HostCallbacks (obfuscated e.a): the host given to fragments.
     */
    public static class a_2 extends i {
        public final e_2 this$0;

        public a_2(e_2 outer) {
            super(outer.activity);
            this.this$0 = outer;
        }
    }
}
