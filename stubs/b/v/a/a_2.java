package b.v.a;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx PagerAdapter (obfuscated b.v.a.a). The pager asks it for the page count,
 * creates and destroys pages through it, and tells it which page is the current one.
 */
public abstract class a_2 {

    /** The page count. */
    public abstract int a();

    /** Creates the page at position inside the container and returns its key object. */
    public abstract Object a(ViewGroup container, int position);

    /** Removes the page at position whose key object is given. */
    public abstract void a(ViewGroup container, int position, Object object);

    /** Whether view is the page view of the key object. */
    public abstract boolean a(View view, Object object);

    /** The page title; none by default. */
    public CharSequence a(int position) {
        return null;
    }

    /** Called by the pager when the page of object becomes the current one. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }
}
