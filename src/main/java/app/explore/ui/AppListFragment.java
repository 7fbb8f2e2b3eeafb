package app.explore.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filetransfer.adapter.AppListAdapter;
import app.files.list.AppListManager;
import app.files.list.FileCatalog;
import app.loader.CacheRefreshLoader;
import com.lorvelio.sender.filetransfer.sharefile.R;
import ui.view.callback.ViewCallback;
import ui.view.decoration.ItemSpacingDecoration;

import java.util.List;

/**
 * Lists installed apps in sections. onCreate() adds this fragment to the AppListManager listeners and onDestroyView()
 * removes it. Keep the two paired, or the singleton keeps holding this fragment.
 */
public class AppListFragment extends BaseFileFragment implements
        AppListManager.AppsListener, ViewCallback {

    public LinearLayoutManager layoutManager;

    public View loadingView;
    public CacheRefreshLoader loader;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppListManager.getInstance().listeners.remove(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_recycler_list_for_apps_fragment, container,
                false);
        contentView = view.findViewById(R.id.view_empty);
        loadingView = view.findViewById(R.id.iv_loading);
        recyclerView = view.findViewById(R.id.recycle_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(LinearLayoutManager.VERTICAL, getContext().getResources()
                .getDimensionPixelSize(R.dimen.list_padding), false));
        loader.destroy();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreateView(), onPause() and onChanged() use loader without a null check, so it has to be
        // assigned here.
        loader = new CacheRefreshLoader(getContext(), this);
        loader.view = this;
        AppListManager.getInstance().listeners.add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        List sections;
        // recyclerView is only set once onCreateView() has inflated the layout. Until then there is nothing
        // to fill.
        if (recyclerView == null) {
            return;
        }
        // Null and empty sections both show the empty view. The loading indicator is left running
        // on this path.
        if ((sections = loader.dataManager.getSections()) == null || sections.size() == 0) {
            setViewsVisible(true);
            return;
        }
        setViewsVisible(false);

        AppListAdapter appAdapter = null;
        // The first call builds the adapter and stores it in adapter. Later calls refill that
        // same adapter in place.
        if (adapter == null) {
            appAdapter = new AppListAdapter(sections, recyclerView,
                    loader.dataManager.sectionTitles);
            adapter = appAdapter;
            appAdapter.flyAnimator = createSelectionBar();
            recyclerView.setAdapter(appAdapter);
        } else {
            appAdapter = (AppListAdapter) adapter;
            appAdapter.groupTitles = loader.dataManager.sectionTitles;
            // The old size is read before clear() because it is passed to notifyItemRangeRemoved
            // afterwards. For example, 5 old groups give (0, 5), while reading after clear() would
            // give 0.
            int itemCount = appAdapter.appGroups.size();
            appAdapter.appGroups.clear();
            appAdapter.mObservable.notifyItemRangeRemoved(0, itemCount);
            appAdapter.appGroups.addAll(sections);
            appAdapter.mObservable.notifyChanged();
        }
        FileCatalog.getInstance().removeMissingItems();
        // The loading indicator is stopped only once a non-empty list has been shown.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onChanged() {
        loader.release();
    }

    @Override
    public void onPresenterDestroyed() {
        // This starts the rotating indicator, and onRetry() stops it again.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.common_loading_rotate));
    }

    @Override
    public void onRetry() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }
}
