/*
 * A ViewPager that reports it can never scroll horizontally.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // False for both directions, so any caller asking this pager about horizontal scrolling is
        // told none is possible.
        return false;
    }
}
