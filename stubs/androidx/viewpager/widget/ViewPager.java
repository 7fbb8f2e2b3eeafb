/*
 * Only the current page is shown, and the others are set GONE rather than laid out beside it;
 * there is no swiping or touch handling.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for androidx.viewpager.widget.ViewPager without swiping. The adapter creates the pages
 * from current - limit to current + limit as children of this pager and destroys those that fall
 * out of that range; only the current page is shown. Listeners hear each change of page.
 */
public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final SparseArray<Object> pages = new SparseArray<>();
    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                this.adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
            }
            pages.clear();
        }
        this.adapter = adapter;
        current = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean selected = item != current;
        current = item;
        populate();
        // The real ViewPager returns without any callback when item is already current. This stub
        // always fires onPageScrolled, and it never calls onPageScrollStateChanged, since nothing
        // scrolls.
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            if (selected) {
                listener.onPageSelected(item);
            }
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, current - offscreenLimit);
        int last = Math.min(adapter.getCount() - 1, current + offscreenLimit);
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (position < first || position > last) {
                adapter.destroyItem(this, position, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (pages.indexOfKey(position) < 0) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        Object shown = pages.get(current);
        if (shown != null) {
            adapter.setPrimaryItem(this, current, shown);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(shown != null && adapter.isViewFromObject(child, shown) ? VISIBLE : GONE);
        }
    }

    /** Stands in for ViewPager.OnPageChangeListener. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
