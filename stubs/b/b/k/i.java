package b.b.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;

/**
 * Stand-in for AppCompat's AlertDialog (obfuscated b.b.k.i): the framework alert dialog, built
 * from the builder's params.
 */
public class i extends AlertDialog {

    public i(Context context) {
        super(context);
    }

    /**
     * Stand-in for AlertDialog.Builder (obfuscated i.a).
     */
    public static class a_2 {
        public final AlertController.b_2 a;

        public a_2(Context context) {
            this.a = new AlertController.b_2(context);
        }

        /** create. */
        public i a() {
            i dialog = new i(a.a);
            dialog.setMessage(a.h);
            if (a.i != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, a.i, a.j);
            }
            if (a.k != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, a.k, a.l);
            }
            dialog.setCancelable(a.m);
            return dialog;
        }
    }
}
