package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stands in for androidx.appcompat.app.AlertController; only its AlertParams is used.
 */
public class AlertController {

    /**
     * Stands in for AlertController.AlertParams: what the builder collects.
     */
    public static class AlertParams {
        public final Context mContext;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public boolean mCancelable = true;

        public AlertParams(Context context) {
            this.mContext = context;
        }
    }
}
