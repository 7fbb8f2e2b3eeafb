/*
 * Runs the music tab: an AudioLoaderPresenter is connected to three child pages built over its
 * repository. A content change only sets reloadPending; the next onResume() clears the flag and
 * restarts loader id 2. onPause() asks every page to refresh and then prunes FileCatalog.
 * onBackClicked() forwards back presses to whichever grouped page is visible, and page changes are
 * reported as "subtab" statistics events.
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
import app.loader.AudioLoaderPresenter;
import ui.view.callback.ViewCallback;

import androidx.loader.app.LoaderManager;

import com.lorvelio.sender.filetransfer.sharefile.R;

/**
 * Music tab with three pages: all songs (FileListFragment mode 4), singers (FolderListFragment
 * mode 3) and albums (FolderListFragment mode 4). All share loader.repository.
 */
public class MusicTabFragment extends TabbedFragment
        implements ViewPager.OnPageChangeListener, ViewCallback {
    public AudioLoaderPresenter loader;

    public FileListFragment fileListFragment;
    public FolderListFragment singerFragment;
    public FolderListFragment albumFragment;

    @Override
    public void initViews() {
        // The titles are read by index 0 to 2 in initPages(), so the array needs at least three
        // entries.
        tabTitles = getContext().getResources().getStringArray(R.array.array_res_music);
    }

    @Override
    public void onContentChanged() {
        // No reload happens here; the loader restarts on the next onResume().
        loader.reloadPending = true;
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void initPages() {
        // Reads loader.repository, so it depends on onCreate() having built the loader first.
        fileListFragment = new FileListFragment(4,
                loader.repository, this, false);
        singerFragment = new FolderListFragment(3,
                loader.repository, this);
        albumFragment = new FolderListFragment(4,
                loader.repository, this);
        pagerAdapter.addFragment(fileListFragment, tabTitles[0]);
        pagerAdapter.addFragment(singerFragment, tabTitles[1]);
        pagerAdapter.addFragment(albumFragment, tabTitles[2]);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 2 on each side keeps all three pages alive whichever page is selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate() runs, so the presenter already exists for any work that call
        // starts.
        loader = new AudioLoaderPresenter(getContext(), this);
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
        // paused is cleared on every resume, whether or not a reload follows.
        loader.paused = false;
        if (loader.reloadPending) {
            loader.reloadPending = false;
            Fragment fragment = loader.fragment;
            // Loader id 2 is restarted with the presenter as its callbacks; the picture tab uses
            // id 0.
            LoaderManager.getInstance(fragment).restartLoader(2, null, loader);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onChildChanged() {
        // The loader is destroyed only when all three pages are dirty; if any one is clean the
        // method returns early.
        if (!fileListFragment.dirty || !singerFragment.dirty || !albumFragment.dirty) {
            return;
        }
        loader.destroy();
    }

    @Override
    public boolean onBackClicked() {
        // The album page is checked before the singer page. When neither is visible, true is
        // returned and the folder title stays as it is.
        FolderListFragment fragment = null;
        if (albumFragment != null && albumFragment.userVisible) {
            fragment = albumFragment;
        } else if (singerFragment != null && singerFragment.userVisible) {
            fragment = singerFragment;
        }
        if (fragment == null) {
            return true;
        }
        hideFolderTitle();
        return fragment.onBackClicked();
    }

    @Override
    public void onPageSelected(int i) {
        String key = null;
        // Indexes 0, 1 and 2 log "music", "singer" and "music_album"; any other index logs
        // nothing.
        if (i == 0) {
            key = "music";
        } else if (i == 1) {
            key = "singer";
        } else if (i == 2) {
            key = "music_album";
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
        // Every page is refreshed, including pages not on screen, and then missing items are
        // removed from FileCatalog.
        fileListFragment.refreshContent();
        singerFragment.refreshContent();
        albumFragment.refreshContent();
        FileCatalog.getInstance().removeMissingItems();
    }
}
