package app.ui.callback;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

public class TransferDrawerToggle extends b.b.k.c_2 {
    private final TransferMainActivity activity;

    /**
     * The activity is kept separately from act because its drawerLayout gets locked and unlocked.
     */
    public TransferDrawerToggle(TransferMainActivity activity, Activity act, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        super(act, drawerLayout, toolbar, openRes, closeRes);
        this.activity = activity;
    }

    // Drawer opened: unlock the drawer.
    @Override
    public void a(View drawerView) {
        a(1.0f);
        if (f) a.a(h);
        activity.drawerLayout.setDrawerLockMode(0);
    }

    // Drawer closed: lock the drawer closed.
    @Override
    public void b(View drawerView) {
        a(0.0f);
        if (f) a.a(g);
        // Locked closed blocks opening by swipe. The toggle's own openDrawer call still works.
        activity.drawerLayout.setDrawerLockMode(1);
    }
}
