/*
 * Pager adapter over fragments registered through addFragment, which fills fragments and titles in
 * step so that one page index finds both the page's fragment and its title. instantiateItem adds a
 * fragment that is not yet added to the container itself and always returns the stored instance.
 */
package app.filetransfer.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    public FragmentManager fragmentManager;
    /**
     * Grown only by addFragment, together with titles; getCount reads this list.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With a manager and a non-empty list, the stored fragment is returned directly. It is
        // committed to the container first only when isAdded() is false. Position must index fragments.
        if (fragmentManager != null && !fragments.isEmpty()) {
            Fragment fragment = fragments.get(position);
            FragmentTransaction transaction = new BackStackRecord(fragmentManager);
            if (!fragment.isAdded()) {
                // The fragment goes into the container's view id with no tag.
                transaction.doAddOp(container.getId(), fragment, null, 1);
                transaction.commit();
            }
            return fragment;
        }
        // With no manager or no fragments, FragmentPagerAdapter's own lookup is used instead.
        return super.instantiateItem(container, position);
    }

}
