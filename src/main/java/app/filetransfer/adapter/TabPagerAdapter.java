package app.filetransfer.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import b.l.a.q;

import app.state.StateFactory;

/**
 * Pager of fragments whose pages come from StateFactory by position.
 */
public class TabPagerAdapter extends q {

    public StateFactory fragmentFactory;

    public TabPagerAdapter(FragmentManager fm, StateFactory stateFactory) {
        super(fm);
        this.fragmentFactory = stateFactory;
    }

    @Override
    public Fragment b(int i) {

        return fragmentFactory.getItem(i);
    }

    /**
     * StateFactory must supply a fragment for positions 0 to 4.
     */
    @Override
    public int a() {
        return 5;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {

    }

}
