package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stands in for androidx.appcompat.widget.Toolbar: a bar that holds the views given in its layout. */
public class Toolbar extends FrameLayout {
    /**
     * Children stack as in a FrameLayout, with no title, navigation button or menu drawn, unlike
     * androidx.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
