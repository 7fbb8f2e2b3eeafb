/*
 * A RelativeLayout that measures itself square, using the width its parent allows for both sides
 * and measuring its children against that square.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A provisional measurement, taken only to read the width the parent allows; a 300-wide,
        // 500-high offer yields 300.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        // the width is used for both dimensions to keep the layout square
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // The same EXACTLY spec is passed for both axes, so the layout and its children measure
        // against a square, for example 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
