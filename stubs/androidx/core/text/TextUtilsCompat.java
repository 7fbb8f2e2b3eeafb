package androidx.core.text;

import android.text.TextUtils;

import java.util.Locale;

/** Stands in for androidx.core.text.TextUtilsCompat: layout direction of a locale (1 = RTL). */
public class TextUtilsCompat {
    public static int getLayoutDirectionFromLocale(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
