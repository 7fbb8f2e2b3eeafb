package b.l.a;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the androidx FragmentPagerAdapter (obfuscated b.l.a.q): each page is a fragment
 * added to the pager's container, and the current page's fragment is told it is visible.
 */
public abstract class q extends b.v.a.a_2 {
    private final FragmentManager manager;
    private Fragment primary;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    /** getItem. */
    public abstract Fragment b(int position);

    @Override
    public Object a(ViewGroup container, int position) {
        Fragment fragment = b(position);
        if (!fragment.D()) {
            new BackStackRecord(manager).add(container.getId(), fragment, null).commit();
        }
        if (fragment != primary) {
            fragment.d(false);
        }
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        new BackStackRecord(manager).remove((Fragment) object).commit();
    }

    @Override
    public boolean a(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.d(false);
            }
            if (fragment != null) {
                fragment.d(true);
            }
            primary = fragment;
        }
    }
}
