/*
 * Unlike the real PagerAdapter, this has no notifyDataSetChanged, so a pager here never hears that
 * its pages changed.
 */
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for androidx.viewpager.widget.PagerAdapter. The pager asks it for the page count,
 * creates and destroys pages through it, and tells it which page is the current one.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    /** Creates the page at position inside the container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page at position whose key object is given. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /** Whether view is the page view of the key object. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** The page title; none by default. */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Called by the pager when the page of object becomes the current one. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }
}
