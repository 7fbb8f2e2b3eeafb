package b.h.e;

import android.content.Context;

/** Stands in for androidx.core.content.ContextCompat (obfuscated b.h.e.a): a(..) is getColor. */
public class a_2 {
    public static int a(Context context, int id) {
        return context.getColor(id);
    }
}
