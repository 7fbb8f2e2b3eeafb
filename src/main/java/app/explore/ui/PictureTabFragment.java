/*
 * Runs the picture tab with the same pattern as the music tab: an ImageLoaderPresenter, loader id
 * 0, and two pages. A content change sets reloadPending and the next onResume() restarts the
 * loader. In onPause() the flat page reloads through loadImages() while the folder page uses
 * refreshContent(), and FileCatalog is then pruned.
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
import androidx.viewpager.widget.ViewPager;

import app.fragment.TabbedFragment;
import app.files.list.FileCatalog;
import app.filetransfer.stats.StatisticsQueue;
import app.loader.ImageLoaderPresenter;
import app.receiver.ContentListener;
import ui.view.ProgressView;

import androidx.loader.app.LoaderManager;

import com.lorvelio.sender.filetransfer.sharefile.R;

/**
 * Picture tab with two pages: a flat picture list (PictureFragment mode 0) and picture folders
 * (FolderListFragment mode 1), both over loader.repository.
 */
public class PictureTabFragment extends TabbedFragment implements ViewPager.OnPageChangeListener,
        ContentListener, ProgressView {
    public ImageLoaderPresenter loader;

    public PictureFragment fileListFragment;
    public FolderListFragment folderListFragment;

    @Override
    public void initViews() {
        // initPages() reads indexes 0 and 1 of this array, so it needs at least two entries.
        tabTitles = getContext().getResources().getStringArray(R.array.array_res_image);
    }

    @Override
    public void onContentChanged() {
        loader.reloadPending = true;
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void initPages() {
        fileListFragment = new PictureFragment(this, false, 0);
        // Depends on onCreate() having already built the loader whose repository is read here.
        folderListFragment = new FolderListFragment(1, loader.repository, this);
        pagerAdapter.addFragment(fileListFragment, tabTitles[0]);
        pagerAdapter.addFragment(folderListFragment, tabTitles[1]);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // No offscreen limit is set; with only two pages the ViewPager default of one neighbour
        // already keeps both alive.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate() runs, so the presenter already exists for any work that call
        // starts.
        loader = new ImageLoaderPresenter(getContext(), this);
        loader.view = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        mCalled = true;
        loader.paused = false;
        if (loader.reloadPending) {
            loader.reloadPending = false;
            Fragment fragment = loader.fragment;
            // Loader id 0 belongs to images, while the music tab restarts id 2.
            LoaderManager.getInstance(fragment).restartLoader(0, null, loader);
        }
    }

    @Override
    public void onChildChanged() {
        // The loader is destroyed only when both pages are dirty.
        if (!fileListFragment.dirty || !folderListFragment.dirty) {
            return;
        }
        loader.destroy();
    }

    @Override
    public boolean onBackClicked() {
        // Only the folder page handles back; while the flat list is shown, true is returned and
        // the folder title is left unchanged.
        if (folderListFragment != null && folderListFragment.userVisible) {
            hideFolderTitle();
            return folderListFragment.onBackClicked();
        }
        return true;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        String key = null;
        // Index 0 logs "photo" and index 1 logs "photo_album"; other indexes log nothing.
        if (i == 0) {
            key = "photo";
        } else if (i == 1) {
            key = "photo_album";
        }
        if (!TextUtils.isEmpty(key)) {
            StatisticsQueue.getInstance().enqueueSimpleEvent("subtab", key, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPresenterDestroyed() {
        showLoading();
    }

    @Override
    public void onRetry() {
        hideLoading();
    }

    @Override
    public void onPause() {
        // The flat page is reloaded through loadImages() because PictureFragment is not refreshed
        // through refreshContent().
        fileListFragment.loadImages();
        folderListFragment.refreshContent();
        FileCatalog.getInstance().removeMissingItems();
    }
}
