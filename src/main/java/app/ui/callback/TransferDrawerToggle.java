/*
 * ActionBarDrawerToggle subclass that keeps the base toggle's indicator and
 * accessibility-description updates on open and close, and adds a lock-mode change on
 * TransferMainActivity's drawerLayout. The activity reference and the Activity passed to super are
 * separate parameters.
 */
package app.ui.callback;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class TransferDrawerToggle extends ActionBarDrawerToggle {
    private final TransferMainActivity activity;

    public TransferDrawerToggle(TransferMainActivity activity, Activity act, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        super(act, drawerLayout, toolbar, openRes, closeRes);
        this.activity = activity;
    }

    // Drawer opened: unlock the drawer.
    @Override
    public void onDrawerOpened(View drawerView) {
        // setPosition(1.0f) moves the indicator to its open state. The description switches to the
        // close text, but only when the indicator is enabled.
        setPosition(1.0f);
        if (mDrawerIndicatorEnabled) mActivityImpl.setActionBarDescription(mCloseDrawerContentDescRes);
        activity.drawerLayout.setDrawerLockMode(0);
    }

    // Drawer closed: lock the drawer closed.
    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0.0f);
        if (mDrawerIndicatorEnabled) mActivityImpl.setActionBarDescription(mOpenDrawerContentDescRes);
        // Once the drawer is closed, an edge swipe no longer opens it; onDrawerOpened unlocks it
        // again.
        activity.drawerLayout.setDrawerLockMode(1);
    }
}
