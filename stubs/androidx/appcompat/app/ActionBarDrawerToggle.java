package androidx.appcompat.app;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stands in for androidx.appcompat.app.ActionBarDrawerToggle under its real names; the work is in
 * its obfuscated form b.b.k.c_2.
 */
public abstract class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    public abstract void setDrawerIndicatorEnabled(boolean enabled);

    public abstract void syncState();
}
