package app.explore.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.PageStackCache;
import app.fragment.BaseFragment;
import app.filetransfer.adapter.PhotoGridAdapter;
import app.filetransfer.util.TreeNode;
import app.files.list.ShareListManager;
import app.share.model.DocumentFileInfo;
import app.share.model.ImageFileInfo;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Image grid backed by the shared ShareListManager. Mode 0 shows groupsByDay and any other mode
 * shows folderGroups.
 */
@SuppressLint("ValidFragment")
public class PictureFragment extends BaseFileFragment {
    public GridLayoutManager layoutManager;
    public DocumentFileInfo documentInfo;
    public boolean justCreated;
    public int mode;
    public ShareListManager imageManager;

    /**
     * When loadOnCreate is false, the view step notifies the parent instead of filling the list.
     */
    public PictureFragment(BaseFragment parentPage, boolean loadOnCreate, int mode) {
        this.mode = mode;
        this.imageManager = ShareListManager.getInstance();
        this.parentPage = parentPage;
        this.initialized = loadOnCreate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and cleared only in J, so the file pruning in onResume is skipped until J
        // has run once.
        this.justCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_recycler_list, container, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycle_list);
        this.contentView = inflate.findViewById(R.id.view_empty);
        // Four spans, vertical, not reversed.
        this.layoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        if (this.initialized) {
            loadImages();
        } else {
            notifyParent();
        }
        return inflate;
    }

    @Override
    public void onResume() {
        this.mCalled = true;
        // Drop images whose files were removed while the page was in the background
        if (!this.justCreated && this.mode == 1) {
            ShareListManager manager = this.imageManager;
            // Keeps only images with a non-empty path that still exists on disk. An empty result
            // is still passed to updateImages.
            List arrayList = new ArrayList();
            for (int i = 0; i < manager.folderGroups.size(); i++) {
                List b2 = manager.folderGroups.get(manager.folderGroups.keyAt(i));
                if (b2 != null && !b2.isEmpty()) {
                    Iterator it = b2.iterator();
                    while (it.hasNext()) {
                        ImageFileInfo shareImage = (ImageFileInfo) it.next();
                        String str = shareImage.path;
                        if (!TextUtils.isEmpty(str)) {
                            if (new File(str).exists()) {
                                arrayList.add(shareImage);
                            }
                        }
                    }
                }
            }
            manager.groupFolderFiles(arrayList);
            loadImages();
        }
    }

    public void loadImages() {
        ShareListManager manager = this.imageManager;
        // Does nothing until the manager reports loaded and the view exists, so an early call is a
        // no-op.
        if (manager != null && manager.loaded && this.recyclerView != null) {
            final List list = manager.buildSectionedList(this.mode == 0 ? manager.groupsByDay : manager.folderGroups);
            // An empty build shows the empty view and leaves the adapter and span lookup
            // untouched.
            if (list.size() == 0) {
                setViewsVisible(true);
                return;
            }
            setViewsVisible(false);
            if (this.adapter == null) {
                this.adapter = new PhotoGridAdapter(list, getContext(), this.recyclerView, this.documentInfo);
                ((PhotoGridAdapter) this.adapter).flyAnimator = createSelectionBar();
                this.recyclerView.setAdapter(this.adapter);
            } else {
                PhotoGridAdapter gridAdapter = (PhotoGridAdapter) this.adapter;
                // The old count is read before clear because it is passed to notifyItemRangeRemoved
                // after the list is emptied.
                int size = gridAdapter.items.size();
                gridAdapter.items.clear();
                gridAdapter.mObservable.notifyItemRangeRemoved(0, size);
                gridAdapter.items.addAll(list);
                gridAdapter.mObservable.notifyChanged();
            }
            // A new lookup is installed on each non-empty load because it captures this load's
            // list. The last position gets layoutManager.mSpanCount, and any other position returns
            // its node's mode.
            this.layoutManager.mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (PictureFragment.this.adapter.isLastPosition(i)) {
                        return PictureFragment.this.layoutManager.mSpanCount;
                    }
                    return ((TreeNode) list.get(i)).mode;
                }
            };
            this.recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // layoutManager exists once the view is built. Nulled, a repeated onDestroyView skips
        // it.
        if (this.layoutManager != null) {
            this.layoutManager.o();
            this.layoutManager = null;
        }
    }

    @Override
    public void J() {
        this.mCalled = true;
        this.justCreated = false;
    }

    /**
     * Returns true only when restorePage finds nothing to restore for this page's stack.
     */
    @Override
    public boolean onBackClicked() {
        return !PageStackCache.restorePage("PictureFragmentStack", this.mFragmentManager);
    }

    @Override
    public boolean consumeKey(int i) {
        return onBackClicked();
    }
}
