package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** Stands in for androidx.appcompat.widget.AppCompatCheckBox: the platform CheckBox. */
public class AppCompatCheckBox extends CheckBox {
    /**
     * No compat tinting is applied, unlike androidx.
     */
    public AppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
