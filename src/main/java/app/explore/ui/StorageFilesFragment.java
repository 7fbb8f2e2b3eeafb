/*
 * Browses the folders under a root path one level at a time and keeps each folder's scroll place.
 * load starts a PathScanTask for a path, and its callback hands the listing to onFilesLoaded,
 * which fills a DocFileAdapter, makes that path current and, when asked, restores the place kept
 * for that path in scrollStates. navigateUp walks toward rootPath, updating the title and
 * pathListener before the parent is scanned; back, the title and the back icon all go through it.
 * Places are saved in J and, with the path and counts, in the instance state that onCreate reads.
 */
package app.explore.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.PageStackCache;
import app.filetransfer.adapter.DocFileAdapter;
import app.filetransfer.scan.FileInfo;
import app.filetransfer.util.FileEntry;
import app.tasks.PathScanTask;
import app.tasks.ResultCallback;
import app.util.CommonUtils;
import ui.view.callback.ViewCallback;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageFilesFragment extends BaseFileFragment implements View.OnClickListener, ViewCallback {
    public View titleBar;
    public TextView titleView;
    public ImageView backButton;
    /**
     * When set, the title bar is hidden and the root folder is titled by its own file name instead
     * of the internal storage string.
     */
    public boolean customRoot;
    /**
     * Empty values are filled from CommonUtils.getStorageRoot() in onCreate; a set path stays.
     */
    public String currentPath = "";
    public String rootPath = "";
    public int folderCount;
    public int fileCount;
    public ArrayList<FileEntry> files;
    public PathScanTask fileLoadTask;
    public LinearLayoutManager layoutManager;
    /**
     * Keyed by folder path; each Bundle holds the first visible position under index and the first
     * child's top under top.
     */
    public HashMap<String, Bundle> scrollStates = new HashMap();
    /**
     * Receives the folder name shown in the title, not a full path.
     */
    public PathChangeListener pathListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(rootPath)) {
            this.rootPath = CommonUtils.getStorageRoot();
        }
        if (TextUtils.isEmpty(currentPath)) {
            this.currentPath = CommonUtils.getStorageRoot();
        }
        // Example: a saved current_path of /r/a with list_index 12 and list_top -30 becomes the
        // scrollStates entry /r/a holding index 12 and top -30, and /r/a becomes current.
        // onViewCreated loads it without restoring, and the load from onResume applies the place.
        if (savedInstanceState != null) {
            Bundle bundle = new Bundle();
            String string = savedInstanceState.getString("current_path");
            if (string != null) {
                // Stored under the keys the scroll restore reads
                bundle.putInt("index", savedInstanceState.getInt("list_index"));
                bundle.putInt("top", savedInstanceState.getInt("list_top"));
                scrollStates.put(string, bundle);
                currentPath = string;
                folderCount = savedInstanceState.getInt("folder_count", 0);
                fileCount = savedInstanceState.getInt("file_count", 0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The keys written here are the ones onCreate reads. Path and counts are saved even with no
        // list.
        if (this.recyclerView != null) {
            View firstChild = this.recyclerView.getChildAt(0);
            // The top is the first child's pixel offset, negative when it is partly scrolled above
            // the list; with no child it is 0.
            int top = firstChild != null ? firstChild.getTop() : 0;
            bundle.putInt("list_index", this.layoutManager.findFirstVisibleItemPosition());
            bundle.putInt("list_top", top);
        }
        bundle.putString("current_path", this.currentPath);
        bundle.putInt("folder_count", folderCount);
        bundle.putInt("file_count", fileCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_recycler_file_list, container, false);

        this.titleBar = inflate.findViewById(R.id.rv_title);
        if (this.customRoot)
             this.titleBar.setVisibility(View.GONE);

        this.titleView = (TextView) inflate.findViewById(R.id.doc_title);
        this.contentView = inflate.findViewById(R.id.view_empty);
        this.titleView.setText(R.string.internal_storage);
        this.titleView.setOnClickListener(this);
        this.backButton = (ImageView) inflate.findViewById(R.id.doc_back);
        this.backButton.setOnClickListener(this);
        this.recyclerView = inflate.findViewById(R.id.recycle_list);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scans the current folder without restoring scroll; onResume then loads it again with
        // restore on.
        load(this.currentPath, false);
    }

    @Override
    public void onClick(View view) {
        onBackClicked();
    }

    @Override
    public void onResume() {
        this.mCalled = true;
        load(this.currentPath, true);
    }

    @Override
    public void J() {
        this.mCalled = true;
        // Remembers where the list stands for the current path, so a later load of that path can
        // return to it.
        saveScrollState();
    }

    /**
     * A running scan is cancelled before a new one starts, so fileLoadTask tracks only the newest.
     * The path and flag are captured for the callback, which ignores a null result and shows the
     * empty view for an empty list.
     */
    public void load(String str, final boolean flag) {
        final String filePath = str;
        if (this.fileLoadTask != null && this.fileLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.fileLoadTask.cancel(true);
        }
        this.fileLoadTask = new PathScanTask(getActivity(), filePath, this, true, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ArrayList list = (ArrayList) result;
                if (list == null) return;
                onFilesLoaded(list, flag, filePath);
                setViewsVisible(list.size() == 0);
            }
        });
        // The thread pool executor lets this scan run alongside other AsyncTasks instead of
        // queueing behind them on the serial default.
        this.fileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * When navigateUp has started a parent scan, back is consumed and false is returned; at the
     * top, the result is the negation of restorePage for this page's stack key.
     */
    @Override
    public boolean onBackClicked() {
        if (!navigateUp()) {
            return false;
        }
        return !PageStackCache.restorePage("StorageFilesFragmentStack", this.mFragmentManager);
    }

    // Opens the parent folder; returns true when already at the top
    public final boolean navigateUp() {
        // currentPath is not changed here; it moves to the parent only when the scan result
        // reaches onFilesLoaded.
        FileInfo fileInfo = new FileInfo(this.currentPath);
        if (this.currentPath.equals("/") || this.currentPath.equals(this.rootPath)) {
            return true;
        }
        String name;
        // Example with rootPath /r: from /r/a/b the parent /r/a is not the root, so the title
        // becomes a; from /r/a the parent is /r, so the title is the root's name with customRoot,
        // else the internal storage string.
        if (!new File(fileInfo.path).getParent().equals(this.rootPath)) {
            name = new File(fileInfo.path).getParentFile().getName();
        } else if (this.customRoot) {
            name = new File(this.rootPath).getName();
        } else {
            name = getResources().getString(R.string.internal_storage);
        }
        this.titleView.setText(name);
        if (this.pathListener != null) {
            this.pathListener.onPathChanged(name);
        }
        this.load(new File(fileInfo.path).getParent(), true);
        return false;
    }

    private void onFilesLoaded(ArrayList<FileEntry> arrayList, boolean restoreScroll, String path) {
        // The list and path are stored even when the fragment is no longer added; only the view
        // work is skipped.
        this.files = arrayList;
        this.currentPath = path;
        // A page no longer added drops the result.
        if (this.isAdded()) {
            if (this.adapter == null) {
                DocFileAdapter docFileAdapter = new DocFileAdapter(this, this.recyclerView, this.files, this.getContext(), this.customRoot);
                this.adapter = docFileAdapter;
                docFileAdapter.flyAnimator = this.createSelectionBar();
            } else {
                // A later load reuses the adapter and swaps its items; the adapter is set on the
                // list again either way.
                this.adapter.updateItems(this.files);
            }
            this.recyclerView.setAdapter(this.adapter);
            if (restoreScroll && this.scrollStates.containsKey(this.currentPath)) {
                Bundle bundle = (Bundle) this.scrollStates.get(this.currentPath);
                LinearLayoutManager linearLayoutManager = this.layoutManager;
                int i = bundle.getInt("index");
                int i2 = bundle.getInt("top");
                // The pending position and offset are set directly and any saved anchor is
                // cleared, so the requested layout scrolls to the saved item and pixel offset
                // instead of a restored state.
                linearLayoutManager.mPendingScrollPosition = i;
                linearLayoutManager.mPendingScrollPositionOffset = i2;
                LinearLayoutManager.SavedState savedState = linearLayoutManager.mPendingSavedState;
                if (savedState != null) {
                    savedState.mAnchorPosition = -1;
                }
                linearLayoutManager.requestLayout();
            }
            this.recyclerView.stopScroll();
        }
    }

    public void saveScrollState() {
        View firstChild = this.recyclerView.getChildAt(0);
        int top = firstChild != null ? firstChild.getTop() : 0;
        int first = this.layoutManager.findFirstVisibleItemPosition();
        Bundle bundle = new Bundle();
        bundle.putInt("index", first);
        bundle.putInt("top", top);
        this.scrollStates.put(this.currentPath, bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.backButton != null) {
            this.backButton = null;
        }
        if (this.titleView != null) {
            this.titleView = null;
        }
        if (this.titleBar != null) {
            this.titleBar = null;
        }
        // Nulled after o() so a later onDestroyView skips it.
        if (this.layoutManager != null) {
            this.layoutManager.o();
            this.layoutManager = null;
        }
    }

    @Override
    public void onPresenterDestroyed() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRetry() {
    }

    public interface PathChangeListener {
        void onPathChanged(String path);
    }
}
