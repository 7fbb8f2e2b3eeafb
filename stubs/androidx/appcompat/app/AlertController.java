package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for AppCompat's AlertController; only its AlertParams (obfuscated b) is used.
 */
public class AlertController {

    /**
     * Stand-in for AlertController.AlertParams (obfuscated b): what the builder collects.
     */
    public static class b_2 {
        public final Context a;
        /** The message. */
        public CharSequence h;
        /** The positive button's text and listener. */
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        /** The negative button's text and listener. */
        public CharSequence k;
        public DialogInterface.OnClickListener l;
        /** Cancelable. */
        public boolean m = true;

        public b_2(Context context) {
            this.a = context;
        }
    }
}
