/*
 * Shows a flat list of videos or songs from a shared FileSource, with the mode number choosing
 * both the data and the adapter: modes 2 and 3 read a MediaLibrary, and modes 4 and 5 read a
 * SongRepository. refreshContent() is the one path that binds data. The first time it builds an
 * adapter; on later calls it refills that adapter in place, sorts it and resets its checked flags.
 * onCreateView() sets up the RecyclerView and then either fills at once or calls notifyParent().
 * Pruning in onResume() runs only while justCreated is false: onCreate() sets the flag and J()
 * clears it.
 */
package app.explore.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.PageStackCache;
import app.files.list.FileSource;
import app.files.list.MediaLibrary;
import app.files.list.SongRepository;
import app.fragment.BaseFragment;
import app.share.model.AudioFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.VideoFileInfo;
import app.share.ui.adapter.MusicAdapter;
import app.share.ui.adapter.MusicComparator;
import app.share.ui.adapter.VideoAdapter;
import app.share.ui.adapter.VideoComparator;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileListFragment extends BaseFileFragment {
    /**
     * Created in onCreateView() and dropped in onDestroyView(), so it is null while no view
     * exists.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Given to each new VideoAdapter in modes 2 and 3; FolderListFragment sets it before the child
     * is shown.
     */
    public DocumentFileInfo selection;
    public boolean justCreated;
    /**
     * 2 or 3 selects video data, 4 or 5 selects music data; any other value only reattaches the
     * current adapter.
     */
    public int mode;
    /**
     * Cast to MediaLibrary or SongRepository according to mode, so a source of the other type
     * throws ClassCastException in refreshContent().
     */
    public FileSource dataSource;

    /**
     * With initialized true the list fills inside onCreateView(); with false the view is built
     * empty and notifyParent() is called instead.
     */
    @SuppressLint("ValidFragment")
    public FileListFragment(int mode, FileSource dataSource, BaseFragment fragment, boolean initialized) {
        this.mode = mode;
        this.dataSource = dataSource;
        this.initialized = initialized;
        this.parentPage = fragment;
    }

    public void refreshContent() {
        if (dataSource == null) {
            return;
        }
        // Returns without effect until the view exists and the source has loaded. Later calls from
        // onCreateView() or a tab's onPause fill the list.
        if (recyclerView == null ||
                !dataSource.isLoaded()) {
            return;
        }

        List items;

        if (mode == 2 || mode == 3) {
            MediaLibrary library = (MediaLibrary) dataSource;
            if (this.mode == 3) {
                // Mode 3 binds the pendingItems list itself, the same object onResume() prunes. Mode 2
                // copies items so sorting never reorders the library's own list.
                items = library.pendingItems;
            } else {
                items = new ArrayList<>(library.items);
            }
            // On a null or empty list the empty view is shown and the method returns before
            // touching the adapter, so an existing adapter keeps its old rows.
            if (items == null || items.size() == 0) {
                setViewsVisible(true);
                return;
            }
            setViewsVisible(false);

            // When an adapter already exists it is refilled rather than replaced, so the
            // RecyclerView keeps the same adapter instance.
            if (adapter != null) {
                VideoAdapter videoAdapter = (VideoAdapter) adapter;
                // The old count must be read before clear(), because notifyItemRangeRemoved(0, size)
                // is given the number of rows that were showing.
                int size = videoAdapter.items.size();
                videoAdapter.items.clear();
                videoAdapter.mObservable.notifyItemRangeRemoved(0, size);
                videoAdapter.items.addAll(items);
                Collections.sort(videoAdapter.items, new VideoComparator(videoAdapter));
                // Resizing checked to the new count drops every previous selection; going from 3
                // rows to 5 leaves five false flags.
                videoAdapter.checked = new boolean[videoAdapter.items.size()];
                // A full change notice follows the range removal so every row is rebound in its
                // new sorted order.
                videoAdapter.mObservable.notifyChanged();
                return;
            }
            VideoAdapter videoAdapter = new VideoAdapter(items, getContext(), recyclerView, selection);
            adapter = videoAdapter;
            // The selection bar from createSelectionBar() is attached to the adapter only when the
            // adapter is first built.
            videoAdapter.flyAnimator = createSelectionBar();
            recyclerView.setAdapter(adapter);
        } else if (mode == 4 || mode == 5) {
            SongRepository source = (SongRepository) dataSource;
            if (this.mode == 5) {
                // Mode 5 binds the albums list itself, the same object onResume() prunes. Mode 4
                // copies songs so sorting leaves the repository's list in its own order.
                items = source.albums;
            } else {
                items = new ArrayList<>(source.songs);
            }
            if (items == null || items.size() == 0) {
                setViewsVisible(true);
                return;
            }
            setViewsVisible(false);

            if (adapter != null) {
                MusicAdapter musicAdapter = (MusicAdapter) adapter;
                int size = musicAdapter.items.size();
                musicAdapter.items.clear();
                musicAdapter.mObservable.notifyItemRangeRemoved(0, size);
                musicAdapter.items.addAll(items);
                Collections.sort(musicAdapter.items, new MusicComparator(musicAdapter));
                musicAdapter.checked = new boolean[musicAdapter.items.size()];
                musicAdapter.mObservable.notifyChanged();
                return;
            }
            // Unlike VideoAdapter, MusicAdapter is not given the selection.
            MusicAdapter musicAdapter = new MusicAdapter(items, getContext(), recyclerView);
            adapter = musicAdapter;
            musicAdapter.flyAnimator = createSelectionBar();
            recyclerView.setAdapter(adapter);
        } else {
            // Other modes only reattach whatever adapter is held, which is null if none was ever
            // built.
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list);
        contentView = view.findViewById(R.id.view_empty);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // initialized comes from the constructor; FolderListFragment passes true for the children
        // it pushes.
        if (initialized) {
            refreshContent();
        } else {
            notifyParent();
        }
        return view;
    }

    @Override
    public void onResume() {
        // Sets mCalled directly instead of calling super.onResume(), which meets the fragment
        // framework's check that the callback completed.
        mCalled = true;
        if (!justCreated) {
            if (mode == 3) {
                // A source of the wrong type makes the method return without pruning or
                // refreshing.
                if (!(dataSource instanceof MediaLibrary)) {
                    return;
                }

                MediaLibrary library = (MediaLibrary) dataSource;
                if (library.pendingItems != null && !library.pendingItems.isEmpty()) {
                    for (int i = 0; i < library.pendingItems.size(); i++) {
                        Iterator<VideoFileInfo> iterator = library.pendingItems.iterator();
                        while (iterator.hasNext()) {
                            String path = iterator.next().path;
                            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                // Entries with an empty path or a file no longer on disk are
                                // removed; a list holding a present a.mp4 and a deleted b.mp4
                                // keeps only a.mp4.
                                iterator.remove();
                            }
                        }
                    }
                }

            } else if (mode == 5) {
                if (!(dataSource instanceof SongRepository)) {
                    return;
                }

                SongRepository source = (SongRepository) dataSource;
                if (source.albums != null && !source.albums.isEmpty()) {
                    for (int i = 0; i < source.albums.size(); i++) {
                        Iterator<AudioFileInfo> iterator = source.albums.iterator();
                        while (iterator.hasNext()) {
                            String path = iterator.next().path;
                            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            } else {
                // Modes other than 3 and 5 neither prune nor refresh on resume.
                return;
            }
            refreshContent();
        }
    }

    @Override
    public void J() {
        mCalled = true;
        justCreated = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        justCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (layoutManager != null) {
            // The manager is released and nulled here; the next onCreateView() creates a fresh
            // one.
            layoutManager.o();
            layoutManager = null;
        }
    }

    @Override
    public boolean consumeKey(int keyCode) {
        String stackName;
        FragmentManager manager;
        switch (keyCode) {
            case 2:
                stackName = "VideoFragmentStack";
                manager = mFragmentManager;
                break;
            case 3:
                stackName = "MusicSingerFragmentStack";
                manager = mFragmentManager;
                break;
            case 4:
                stackName = "MusicAlbumFragmentStack";
                manager = mFragmentManager;
                break;
            default:
                return true;
        }
        return !PageStackCache.restorePage(stackName, manager);
    }
}
