package app.state;

import androidx.collection.SparseArrayCompat;

import app.explore.ui.AppListFragment;
import app.explore.ui.ExploreFragment;
import app.explore.ui.MusicTabFragment;
import app.explore.ui.PictureTabFragment;
import app.explore.ui.VideoPagerFragment;
import app.fragment.BaseFragment;

public class StateFactory {
    public SparseArrayCompat<BaseFragment> items= new SparseArrayCompat(10);
    /**
     * A non-null result from items is returned as is. Otherwise positions 0 to 4 get a new
     * fragment, which is passed to items.put under the same position. Any other position yields
     * null.
     */
    public BaseFragment getItem(int position) {
        BaseFragment item= items.get(position, null);
        if(item!=null) return item;
        switch (position) {
            case 0:
                item= new ExploreFragment();
                break;
            case 1:
                item= new VideoPagerFragment();
                break;
            case 2:
                item= new AppListFragment();
                break;
            case 3:
                item=new PictureTabFragment();
                break;
            case 4:
                item=new MusicTabFragment();
                break;
        }
        items.put(position, item);
        return item;
    }
}
