package b.b.k;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stands in for androidx.appcompat.app.ActionBarDrawerToggle (obfuscated b.b.k.c): follows the
 * start drawer of a DrawerLayout. a(View) opened, b(View) closed, a(float) the arrow position
 * (0 closed, 1 open); a.a(res) sets the toolbar's description, g for open and h for close; f
 * tells whether the drawer indicator is enabled.
 */
public class c_2 extends ActionBarDrawerToggle {
    public final Description a;
    private final DrawerLayout drawer;
    private float position;
    public boolean f = true;
    public int g;
    public int h;

    public c_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        drawer = drawerLayout;
        g = openRes;
        h = closeRes;
        a = res -> toolbar.setContentDescription(activity.getString(res));
    }

    public void a(View drawerView) {
        a(1f);
        if (f) {
            a.a(h);
        }
    }

    public void b(View drawerView) {
        a(0f);
        if (f) {
            a.a(g);
        }
    }

    public void a(float position) {
        this.position = Math.min(1f, Math.max(0f, position));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        a(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        b(drawerView);
    }

    @Override
    public void setDrawerIndicatorEnabled(boolean enabled) {
        f = enabled;
    }

    @Override
    public void syncState() {
        boolean open = drawer.isDrawerOpen(Gravity.START);
        a(open ? 1f : 0f);
        if (f) {
            a.a(open ? h : g);
        }
    }

    /** Sets the description of the toolbar's drawer button from a string resource. */
    public interface Description {
        void a(int res);
    }
}
