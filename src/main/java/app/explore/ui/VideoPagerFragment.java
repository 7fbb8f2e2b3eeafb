/*
 * Shows device videos in two pager tabs fed by one VideoLoaderPresenter. A content change only
 * marks the presenter for reload, and the next onResume restarts its loader with id 1; pausing or
 * l refreshes both pages and prunes missing items from FileCatalog. Tab selections are logged as
 * statistics events, back is handed to the folder page while it is visible, and the presenter is
 * destroyed once both pages are dirty.
 */
package app.explore.ui;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import app.fragment.TabbedFragment;
import app.files.list.FileCatalog;
import app.filetransfer.stats.StatisticsQueue;
import app.loader.VideoLoaderPresenter;
import ui.view.callback.ViewCallback;

import com.lorvelio.sender.filetransfer.sharefile.R;

/**
 * Two tabs share loader.fileRepository with type 2: the video list first, then the folders.
 */
public class VideoPagerFragment extends TabbedFragment implements ViewPager.OnPageChangeListener, ViewCallback
 {
    public VideoLoaderPresenter loader;
    public FileListFragment videoListFragment;
    public FolderListFragment videoFolderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate(): initPages reads loader.fileRepository, so it must exist
        // whenever pages are built.
        this.loader = new VideoLoaderPresenter(this.getContext(), this);
        this.loader.view = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void l() {
        // Both pages refresh before missing items are removed from the catalog, the same steps as
        // onPause.
        this.videoListFragment.refreshContent();
        this.videoFolderFragment.refreshContent();

        FileCatalog.getInstance().removeMissingItems();
    }

    @Override
    public void onResume() {
        this.mCalled = true;
        VideoLoaderPresenter presenter = this.loader;
        presenter.paused = false;
        // A change reported while the page is away is applied here; without the flag the loader is
        // not restarted.
        if (presenter.reloadPending) {
            presenter.reloadPending = false;
            Fragment fragment = presenter.fragment;
            // The restart uses the presenter's own fragment for the LoaderManager and the
            // presenter as the callbacks.
            LoaderManager.getInstance(fragment).restartLoader(1, null, presenter);
        }
    }

    @Override
    public void onContentChanged() {
        this.loader.reloadPending = true;
    }

    @Override
    public Uri getContentUri() {
        // Names MediaStore's external video collection as this page's content URI.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void initViews() {
        // initPages reads entries 0 and 1 of this array, so it needs at least two titles.
        this.tabTitles = this.getContext().getResources().getStringArray(R.array.array_res_video);
    }

    @Override
    public void initPages() {
        // Both pages get file type 2 and the same repository, and the list page is added first so
        // it becomes tab 0.
        this.videoListFragment = new FileListFragment(2, this.loader.fileRepository, this, false);
        this.videoFolderFragment = new FolderListFragment(2, this.loader.fileRepository, this);
        this.pagerAdapter.addFragment(this.videoListFragment, this.tabTitles[0]);
        this.pagerAdapter.addFragment(this.videoFolderFragment, this.tabTitles[1]);
    }

    @Override
    public void onPresenterDestroyed() {
        // Loading shows when the presenter is destroyed and hides again on onRetry.
        this.showLoading();
    }

    @Override
    public void onPageSelected(int n) {
        String s;
        // Page 0 logs video, page 1 logs video_folder, and any other index logs nothing because
        // the name stays null.
        if (n == 0) {
            s = "video";
        }
        else if (n == 1) {
            s = "video_folder";
        }
        else {
            s = null;
        }
        if (!TextUtils.isEmpty(s)) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("subtab", s, false);
        }
    }

    @Override
    public void onPageScrolled(final int n, final float n2, final int n3) {
    }

    @Override
    public void onPageScrollStateChanged(final int n) {
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onPause() {
        this.videoListFragment.refreshContent();
        this.videoFolderFragment.refreshContent();
        FileCatalog.getInstance().removeMissingItems();
    }

    @Override
    public void onRetry() {
        this.hideLoading();
    }

    @Override
    public boolean onBackClicked() {

        // Back goes to the folder page only while that page is user-visible, and hideFolderTitle
        // runs first.
        if (this.videoFolderFragment == null || !this.videoFolderFragment.userVisible) {
            return true;
        }
        this.hideFolderTitle();
        return this.videoFolderFragment.onBackClicked();
     }

    @Override
    public void onChildChanged()
    {
        // One dirty page is not enough; the loader is destroyed only when both flags are set.
        if (this.videoListFragment.dirty && this.videoFolderFragment.dirty) {
            this.loader.destroy();
        }
    }
}
