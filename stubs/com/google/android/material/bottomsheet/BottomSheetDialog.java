package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stands in for the material BottomSheetDialog that the rating sheet extends: a title-less dialog
 * whose content sits at the bottom of the screen at full width.
 */
public class BottomSheetDialog extends Dialog {

    /**
     * The material dialog can be dragged down to dismiss it, while this stub has no drag handling.
     */
    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
