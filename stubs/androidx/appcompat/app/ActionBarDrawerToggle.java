package androidx.appcompat.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stands in for androidx.appcompat.app.ActionBarDrawerToggle: follows the start drawer of a
 * DrawerLayout. setPosition(float) takes the arrow position, which no arrow here shows; the
 * delegate sets the toolbar's description, mOpenDrawerContentDescRes while closed and
 * mCloseDrawerContentDescRes while open, when the drawer indicator is enabled.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    public final Delegate mActivityImpl;
    private final DrawerLayout drawer;
    public boolean mDrawerIndicatorEnabled = true;
    public int mOpenDrawerContentDescRes;
    public int mCloseDrawerContentDescRes;

    /**
     * Unlike androidx, no navigation click listener is set on the toolbar, so tapping it does not
     * toggle the drawer.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        drawer = drawerLayout;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        mActivityImpl = res -> toolbar.setContentDescription(activity.getString(res));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1f);
        if (mDrawerIndicatorEnabled) {
            mActivityImpl.setActionBarDescription(mCloseDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0f);
        if (mDrawerIndicatorEnabled) {
            mActivityImpl.setActionBarDescription(mOpenDrawerContentDescRes);
        }
    }

    /**
     * Empty here; in androidx it sets the progress of the arrow drawable.
     */
    protected void setPosition(float position) {
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        mDrawerIndicatorEnabled = enable;
    }

    public void syncState() {
        boolean open = drawer.isDrawerOpen(Gravity.START);
        setPosition(open ? 1f : 0f);
        if (mDrawerIndicatorEnabled) {
            mActivityImpl.setActionBarDescription(open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    /** Sets the description of the toolbar's drawer button from a string resource. */
    public interface Delegate {
        void setActionBarDescription(int contentDescRes);
    }
}
