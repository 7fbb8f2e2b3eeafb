package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for androidx.drawerlayout.widget.DrawerLayout without sliding: a child laid out with
 * layout_gravity start (or end) is a drawer, hidden while closed and shown while open. Listeners
 * hear each open and close.
 */
public class DrawerLayout extends FrameLayout {
    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerGravity(child) != 0) {
            child.setVisibility(GONE);
        }
    }

    private int drawerGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == side) {
                return child;
            }
        }
        throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
    }

    /**
     * With no drawer on that side this throws IllegalArgumentException; androidx returns false.
     */
    public boolean isDrawerOpen(int gravity) {
        return findDrawer(gravity).getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer.getVisibility() != VISIBLE) {
            // Listeners hear onDrawerOpened at once; androidx calls it only after the slide
            // settles, with onDrawerSlide and onDrawerStateChanged before it.
            drawer.setVisibility(VISIBLE);
            for (DrawerListener listener : new ArrayList<>(listeners)) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer.getVisibility() == VISIBLE) {
            drawer.setVisibility(GONE);
            for (DrawerListener listener : new ArrayList<>(listeners)) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    /** 0 unlocked, 1 locked closed: only opening by swipe is barred, and this stand-in has no swipe. */
    public void setDrawerLockMode(int lockMode) {
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /** Hears a drawer open and close. */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
