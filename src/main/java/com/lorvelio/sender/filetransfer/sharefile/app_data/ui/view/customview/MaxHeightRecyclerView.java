/*
 * Caps the height of a RecyclerView at a pixel value read from the maxHeight layout attribute.
 * Each height measurement is replaced by an at-most spec of that size whenever the value is
 * positive.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * Height cap in pixels. It starts at 0, which is also what the one-argument constructor
     * leaves, and 0 means no cap.
     */
    public int maxHeight;
    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // getLayoutDimension also accepts match_parent or wrap_content, which come back negative,
        // fail the positive check in onMeasure and leave the list uncapped.
        maxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, maxHeight);
        typedArray.recycle();
    }
    public MaxHeightRecyclerView(Context context, AttributeSet attrs){
        super(context,attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        maxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, maxHeight);
        typedArray.recycle();
    }
    public MaxHeightRecyclerView(Context context){
        super(context);
    }
    @SuppressLint("WrongConstant")
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's height constraint is replaced rather than combined: with maxHeight 600
            // the spec becomes AT_MOST 600 whatever the parent passed.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

}
