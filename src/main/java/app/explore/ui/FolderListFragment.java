/*
 * Groups files by folder, album or artist, lists one row per group, and opens a child list for the
 * chosen group. refreshContent() reads the grouped map for the current mode from the shared
 * FileSource and either builds that mode's folder adapter or refills the existing one.
 * showFileList() hands the group to pushFolderFragment(), which loads the files into the matching
 * singleton source, adds the child to this fragment's back stack and records it in PageStackCache
 * under a per-mode stack name. onBackClicked() passes mode to childPage.consumeKey(), which looks
 * up that same stack name.
 */
package app.explore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.PageStackCache;
import app.files.list.FileSource;
import app.files.list.MediaLibrary;
import app.files.list.ShareListManager;
import app.files.list.SongRepository;
import app.fragment.BaseFragment;
import app.fragment.TabbedFragment;
import app.sharefile.folder.MusicFolderAdapter;
import app.sharefile.folder.PhotoFolderAdapter;
import app.sharefile.folder.VideoFolderAdapter;
import app.share.model.AudioFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.ImageFileInfo;
import app.share.model.VideoFileInfo;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists grouped files. Mode 1 shows ShareListManager.filesByFolder, mode 2
 * MediaLibrary.foldersByPath, mode 3 songsByAlbum and mode 4 songsByArtist. Opening a group pushes
 * a child page over this list.
 */
public class FolderListFragment extends BaseFileFragment {
    /**
     * Decides both the cast of dataSource and the adapter type: 1 pictures, 2 videos, 3 songs by
     * album, 4 songs by artist.
     */
    public int mode;
    public FileSource dataSource;
    public LinearLayoutManager layoutManager;
    /**
     * The child from the most recent pushFolderFragment() call; while it is null, onBackClicked()
     * returns true.
     */
    public BaseFragment childPage;

    @SuppressLint("ValidFragment")
    public FolderListFragment(int mode, FileSource manager, BaseFragment fragment) {
        this.mode = mode;
        this.dataSource = manager;
        this.parentPage = fragment;
    }

    /**
     * Returns without effect until the source has loaded and the view exists; in every mode a null
     * or empty map shows the empty view instead.
     */
    public void refreshContent() {
        if (dataSource == null ||
                !dataSource.isLoaded() || recyclerView == null) {
            return;
        }

        switch (mode) {
            case 1:
                ShareListManager manager = (ShareListManager) dataSource;
                HashMap<String, List<ImageFileInfo>> images = manager.filesByFolder;
                if (images == null || images.size() == 0) {
                    setViewsVisible(true);
                    return;
                }
                setViewsVisible(false);

                // The photo map is refilled in place, the same way the video case does it below.
                if (adapter != null) {
                    PhotoFolderAdapter photoAdapter = (PhotoFolderAdapter) adapter;
                    // The old folder count is taken before clear() because
                    // notifyItemRangeRemoved(0, size) is passed it.
                    int size = photoAdapter.folderMap.size();
                    photoAdapter.folderMap.clear();
                    photoAdapter.mObservable.notifyItemRangeRemoved(0, size);
                    photoAdapter.folderMap.putAll(images);
                    // rebuildFolders must run before checked is sized, since checked follows
                    // folderNames, not the folder map.
                    photoAdapter.rebuildFolders();
                    photoAdapter.checked = new boolean[photoAdapter.folderNames.size()];
                    photoAdapter.mObservable.notifyChanged();
                    return;
                }
                PhotoFolderAdapter photoAdapter = new PhotoFolderAdapter(images, getContext(), this, recyclerView);
                adapter = photoAdapter;
                photoAdapter.flyAnimator = createSelectionBar();
                recyclerView.setAdapter(adapter);
                break;
            case 2:
                MediaLibrary library = (MediaLibrary) dataSource;
                HashMap<String, List<VideoFileInfo>> videos = library.foldersByPath;
                if (videos == null || videos.size() == 0) {
                    setViewsVisible(true);
                    return;
                }
                setViewsVisible(false);

                if (adapter != null) {
                    VideoFolderAdapter videoAdapter = (VideoFolderAdapter) adapter;
                    int size = videoAdapter.folderMap.size();
                    videoAdapter.folderMap.clear();
                    videoAdapter.mObservable.notifyItemRangeRemoved(0, size);
                    videoAdapter.folderMap.putAll(videos);
                    videoAdapter.rebuildFolders();
                    videoAdapter.checked = new boolean[videoAdapter.folderNames.size()];
                    videoAdapter.mObservable.notifyChanged();
                    return;
                }
                VideoFolderAdapter videoAdapter = new VideoFolderAdapter(videos, getContext(), this, recyclerView);
                adapter = videoAdapter;
                videoAdapter.flyAnimator = createSelectionBar();
                recyclerView.setAdapter(adapter);
                break;
            case 3:
                SongRepository source = (SongRepository) dataSource;
                HashMap<String, List<AudioFileInfo>> songs = source.songsByAlbum;
                if (songs == null || songs.size() == 0) {
                    setViewsVisible(true);
                    return;
                }
                setViewsVisible(false);

                // The music modes leave the refill to setFolders() rather than clearing and
                // notifying here.
                if (adapter != null) {
                    ((MusicFolderAdapter) adapter).setFolders(songs);
                    return;
                }
                // The fourth argument is 0 here with the album map and 1 in case 4 with the artist
                // map.
                MusicFolderAdapter musicAdapter = new MusicFolderAdapter(songs, getContext(), 0, this, recyclerView);
                adapter = musicAdapter;
                musicAdapter.flyAnimator = createSelectionBar();
                recyclerView.setAdapter(adapter);
                break;
            case 4:
                // source, songs and musicAdapter are declared in case 3 and stay in scope because
                // every case of a switch shares one block; each is assigned again here before use.
                source = (SongRepository) dataSource;
                songs = source.songsByArtist;
                if (songs == null || songs.size() == 0) {
                    setViewsVisible(true);
                    return;
                }
                setViewsVisible(false);

                if (adapter != null) {
                    ((MusicFolderAdapter) adapter).setFolders(songs);
                    return;
                }
                musicAdapter = new MusicFolderAdapter(songs, getContext(), 1, this, recyclerView);
                adapter = musicAdapter;
                musicAdapter.flyAnimator = createSelectionBar();
                recyclerView.setAdapter(adapter);
                break;
            default:
                // A mode outside 1 to 4 only reattaches the current adapter, which may be null.
                recyclerView.setAdapter(adapter);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.folder_list);
        contentView = view.findViewById(R.id.view_empty);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list is filled later through refreshContent(), for example when the tab's onPause()
        // runs.
        notifyParent();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // hostContext is set only the first time a non-null activity arrives; later attaches leave
        // it unchanged.
        mCalled = true;
        if (hostContext == null && activity != null) {
            hostContext = activity;
        }
    }

    @Override
    public boolean onBackClicked() {
        // Mode 2 passes key 2, which the FileListFragment child maps to "VideoFragmentStack" to
        // restore the earlier page.
        return childPage == null || childPage.consumeKey(mode);
    }

    public void showFileList(List files, String title, DocumentFileInfo listener) {
        // A mode outside 1 to 4 pushes no child, but the title update below still runs.
        switch (mode) {
            case 1:
                pushFolderFragment(files, "PictureFragmentStack", "PictureFragment", listener);
                break;
            case 2:
                pushFolderFragment(files, "VideoFragmentStack", "FileFragment", listener);
                break;
            case 3:
                pushFolderFragment(files, "MusicSingerFragmentStack", "FileFragment", listener);
                break;
            case 4:
                pushFolderFragment(files, "MusicAlbumFragmentStack", "FileFragment", listener);
                break;
        }

        // The folder title is shown and given the group's title only when the parent is a
        // TabbedFragment; null views are skipped.
        if (parentPage instanceof TabbedFragment) {
            TabbedFragment tabbed = (TabbedFragment) parentPage;
            if (tabbed.folderTitle != null) {
                tabbed.folderTitle.setVisibility(View.VISIBLE);
            }
            if (tabbed.titleView != null) {
                tabbed.titleView.setText(title);
            }
        }
    }

    /**
     * Hands the files to the shared singleton and opens a child bound to it with initialized true,
     * so the child fills in onCreateView() at once. The stack names here must match the ones consumeKey
     * restores.
     */
    public final void pushFolderFragment(List files, String stackName, String tag, DocumentFileInfo listener) {
        // The child manager places the child inside this fragment's own container, not the
        // activity's.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = new BackStackRecord(fm);
        switch (mode) {
            case 1:
                ShareListManager manager = ShareListManager.getInstance();
                // The picture singleton regroups the chosen files, and its loaded flag is set
                // before the child is created.
                manager.groupFolderFiles(files);
                manager.loaded = true;
                PictureFragment pictureFragment = new PictureFragment(this, true, 1);
                childPage = pictureFragment;
                // In picture mode the listener becomes the child's documentInfo; in video mode it
                // becomes selection. The music modes do not pass it on.
                pictureFragment.documentInfo = listener;
                break;
            case 2:
                MediaLibrary library = MediaLibrary.getInstance();
                // The same list object is handed over, so entries the child prunes in onResume() vanish
                // from files too.
                library.pendingItems = files;
                library.loaded = true;
                FileListFragment fileListFragment = new FileListFragment(3, library, this, true);
                childPage = fileListFragment;
                fileListFragment.selection = listener;
                break;
            case 3:
            case 4:
                SongRepository source = SongRepository.getInstance();
                // Modes 3 and 4 both put the group into the shared albums list. The mode 5 child
                // binds that list without copying and prunes missing files from it on resume.
                source.albums = files;
                source.loaded = true;
                childPage = new FileListFragment(5, source, this, true);
                break;
        }
        transaction.doAddOp(R.id.folderContianer, childPage, tag, 1);
        // Each push adds one back stack entry named "FolderFragment".
        transaction.addToBackStack("FolderFragment");
        // Saved before the final transaction.commit() so the cache already holds childPage when that
        // step runs.
        PageStackCache.savePage(stackName, childPage);
        transaction.commit();
    }
}
