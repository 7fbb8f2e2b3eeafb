/*
 * Backs a pager of five tabs whose fragments come from a StateFactory, one per index.
 */
package app.filetransfer.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.state.StateFactory;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public StateFactory fragmentFactory;

    public TabPagerAdapter(FragmentManager fm, StateFactory stateFactory) {
        super(fm);
        this.fragmentFactory = stateFactory;
    }

    @Override
    public Fragment getItem(int i) {

        return fragmentFactory.getItem(i);
    }

    @Override
    public int getCount() {
        // Fixed at five, so the factory must answer indexes 0 to 4.
        return 5;
    }

    /**
     * The superclass is not called, so a page scrolled out of range is not detached and its
     * fragment stays attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

}
